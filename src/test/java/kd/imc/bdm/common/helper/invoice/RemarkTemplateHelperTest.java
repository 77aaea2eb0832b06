/*
 * Checks RemarkTemplateHelper.generateRemark for red, deduction and red-info invoices, and
 * generateRedAllEleRemark for the all-electronic red case. Invoices come either from the invoice
 * helper, which builds an unsaved object with a preset remark, or from Fixture.save followed by a
 * reload. The expected strings join the generated line and the remark with the platform line
 * separator.
 */
package kd.imc.bdm.common.helper.invoice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.Fixture;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Remark templates of red, deduction and red-info invoices. */
class RemarkTemplateHelperTest {

    /**
     * The expected remarks put this separator between the generated template line and the original
     * remark, so the checks hold on any platform.
     */
    private static final String NL = System.lineSeparator();

    @BeforeEach
    void setUp() {
        Fixture.reset();
    }

    /**
     * Builds an unsaved object with remark "备注" preset, then applies the name/value pairs in
     * order. A pair naming "remark" overrides the preset. An odd count fails with an index error
     * on the last name.
     */
    private static DynamicObject invoice(String entity, Object... propertyValues) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        obj.set("remark", "备注");
        for (int i = 0; i < propertyValues.length; i += 2) {
            obj.set((String) propertyValues[i], propertyValues[i + 1]);
        }
        return obj;
    }

    @Test
    void storedRedInvoiceGetsTheOriginalInvoiceLine() {
        DynamicObject saved = Fixture.save("sim_vatinvoice", "remark", "退货", "issuetype", "1",
                "totalamount", new BigDecimal("-113.00"), "originalinvoicecode", "044031900111", "originalinvoiceno", "00001234");
        DynamicObject red = BusinessDataServiceHelper.loadSingle(saved.getPkValue(), "sim_vatinvoice");

        // The red line ends with a space before NL. The remark here is "退货", because this invoice
        // was saved with that remark rather than built by invoice().
        assertEquals("对应正数发票代码:044031900111号码:00001234 " + NL + "退货", RemarkTemplateHelper.generateRemark(red));
    }

    @Test
    void redAndDeductionLines() {
        // a negative amount is red even when the issue type says blue; a deduction gives the deduction template
        assertEquals("差额征税：10.00。对应正数发票代码:C1号码:N1 " + NL + "备注", RemarkTemplateHelper.generateRemark(invoice(
                "sim_vatinvoice", "issuetype", "0", "totalamount", new BigDecimal("-50"), "deduction", new BigDecimal("10.00"),
                "originalinvoicecode", "C1", "originalinvoiceno", "N1")));
        // red without the original code and number: the remark alone
        assertEquals("备注", RemarkTemplateHelper.generateRemark(invoice("sim_vatinvoice", "issuetype", "1",
                "originalinvoicecode", "C1")));
        // blue deduction (taxed type 2): the deduction line, amount to 2 places
        assertEquals("差额征税：10.50。" + NL + "备注", RemarkTemplateHelper.generateRemark(invoice("sim_vatinvoice",
                "issuetype", "0", "totalamount", new BigDecimal("100"), "taxedtype", 2, "deduction", new BigDecimal("10.5"))));
        // A blue invoice with no deduction and no red fields gets only its remark back.
        assertEquals("备注", RemarkTemplateHelper.generateRemark(invoice("sim_vatinvoice", "issuetype", "0",
                "totalamount", new BigDecimal("100"))));
    }

    @Test
    void redInfoRemarkExceptAllElectronicAndElePaper() {
        // With an infocode on a type 004 invoice, the output is the info-table line followed by
        // the original code line, and the remark "备注" is not appended.
        assertEquals("开具红字增值税专用发票信息表编号4403000000000001。对应正数发票代码:C1号码:N1 ",
                RemarkTemplateHelper.generateRemark(invoice("sim_vatinvoice", "infocode", "4403000000000001",
                        "invoicetype", "004", "originalinvoicecode", "C1", "originalinvoiceno", "N1")));
        // Type 081, and type 004 marked iselepaper "1", both give an empty string even though an
        // infocode is present.
        assertEquals("", RemarkTemplateHelper.generateRemark(invoice("sim_vatinvoice", "infocode", "1", "invoicetype", "081")));
        assertEquals("", RemarkTemplateHelper.generateRemark(invoice("sim_vatinvoice", "infocode", "1",
                "invoicetype", "004", "iselepaper", "1")));
        // On the sim_red_info entity, an infocode does not produce the red-info line either.
        assertEquals("", RemarkTemplateHelper.generateRemark(invoice("sim_red_info", "infocode", "1")));

        // The blue invoice number and the confirm-bill number go into a fixed template, separated
        // by two spaces.
        assertEquals("被红冲蓝字数电票号码：24440000000000000001  红字发票信息确认单编号：RC-9",
                RemarkTemplateHelper.generateRedAllEleRemark("RC-9", "24440000000000000001"));
    }
}
