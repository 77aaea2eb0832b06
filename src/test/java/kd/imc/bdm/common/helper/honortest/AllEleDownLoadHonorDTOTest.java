/*
 * Saves a red-confirm bill with one item row, reloads it by primary key, and maps the loaded
 * object into AllEleDownLoadHonorDTO with DynamicObjectUtil.dynamicObject2Bean. It then checks
 * each mapped header field and the item list. Because the DTO is built from the stored copy, the
 * test covers what survives the save and reload, not just the bill in memory.
 */
package kd.imc.bdm.common.helper.honortest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.Fixture;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A stored red-confirm bill read into the download DTO through its BeanFieldAnnotation marks. */
class AllEleDownLoadHonorDTOTest {

    @BeforeEach
    void setUp() {
        // Each test starts from Fixture.reset(), so the bill saved below is the only data it
        // relies on.
        Fixture.reset();
    }

    @Test
    void filledFromAStoredRedConfirmBillWithItems() {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("sim_red_confirm_bill");
        bill.set("number", "RC-001");
        bill.set("govuuid", "uuid-1");
        bill.set("invoiceamount", new BigDecimal("-100.00"));
        bill.set("originalinvoiceno", "24440000000000000001");
        bill.set("applicant", "0");
        DynamicObject row = bill.getDynamicObjectCollection("items").addNew();
        row.set("goodsname", "*服务*咨询费");
        row.set("amount", new BigDecimal("-100.00"));
        SaveServiceHelper.save(new DynamicObject[]{bill});
        // The DTO below is mapped from this reloaded copy, not from bill.
        DynamicObject stored = BusinessDataServiceHelper.loadSingle(bill.getPkValue(), "sim_red_confirm_bill");

        AllEleDownLoadHonorDTO dto = DynamicObjectUtil.dynamicObject2Bean(AllEleDownLoadHonorDTO.class, stored);

        assertEquals("RC-001", dto.getRedConfirmBillNo());
        assertEquals("uuid-1", dto.getGovRedConfirmBillUuid());
        assertEquals(new BigDecimal("-100.00"), dto.getRedInvoiceAmount());
        assertEquals("24440000000000000001", dto.getBlueInvoiceNo());
        assertEquals("0", dto.getIdentity());
        // No org field is set on the bill, so the DTO's org id stays null rather than taking a
        // default such as zero.
        assertNull(dto.getOrgId());
        // The single row added under "items" must arrive as exactly one item DTO, with its name
        // and amount intact.
        assertEquals(1, dto.getItems().size());
        AllEleItemDownLoadHonorDTO item = dto.getItems().get(0);
        assertEquals("*服务*咨询费", item.getGoodsName());
        assertEquals(new BigDecimal("-100.00"), item.getAmount());
    }
}
