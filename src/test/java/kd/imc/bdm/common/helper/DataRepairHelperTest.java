/*
 * Exercises DataRepairHelper against the test server's device component and tax-control cloud.
 * Setup points the ismc and component URL settings at the server, clears the cached component URL,
 * and holds one device. Each invoice gets a fresh number on that device, and the helper chooses
 * whether the component holds its checkcode and skm and whether the cloud holds its file. The
 * tests cover writing checkcode and skm back, removing repair rows of unknown invoices, leaving
 * fields empty on failure, and refusing issue source 3.
 */
package kd.imc.bdm.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.Fixture;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.util.CacheHelper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.StandInServer;

/** Data repair through the tax device component and the tax-control cloud. */
class DataRepairHelperTest {

    private final StandInServer server = Fixture.server();
    private final String devNo = "661" + System.nanoTime();

    @BeforeEach
    void setUp() {
        Fixture.reset();
        Fixture.setting("dim_imc_config", "dim_imc_config_ismc_url", server.getBaseUrl() + "/ismc");
        Fixture.setting("dim_imc_config", "dim_imc_config_component_url", server.getBaseUrl() + "/component/");
        CacheHelper.remove("cache_component_request_url");
        server.component().holdDevice("tenant", devNo, "0", 10);
    }

    /** An invoice of the device; the component holds its checkcode and secret when asked to. */
    private DynamicObject invoice(boolean onDevice, boolean onCloud, String issueSource) {
        // The last eight digits of nanoTime keep invoice numbers distinct across tests on the
        // shared server.
        String no = String.valueOf(System.nanoTime() % 100000000L);
        if (onDevice) {
            server.component().holdInvoice("tenant", devNo, "0", "4403191130", no, "CK" + no, "SKM" + no);
        }
        if (onCloud) {
            server.taxCloud().holdInvoice("ORD" + no, "4403191130", no, new byte[]{1});
        }
        return Fixture.save("sim_vatinvoice", "jqbh", devNo, "invoicetype", "004", "invoicecode", "4403191130",
                "invoiceno", no, "orderno", "ORD" + no, "issuesource", issueSource);
    }

    private static DynamicObject reload(DynamicObject invoice) {
        return BusinessDataServiceHelper.loadSingle(invoice.getPkValue(), "sim_vatinvoice");
    }

    @Test
    void repairPdfWritesCheckcodeAndSkmFromTheComponent() {
        DynamicObject invoice = invoice(true, false, "1");
        // 0000 means the component answered and both fields were stored. An invoice the component
        // lacks gets 0999, and nothing is written.
        assertEquals("0000", DataRepairHelper.repairPdf(invoice).getErrorCode());
        DynamicObject stored = reload(invoice);
        assertEquals("CK" + invoice.getString("invoiceno"), stored.getString("checkcode"));
        assertEquals("SKM" + invoice.getString("invoiceno"), stored.getString("skm"));

        DynamicObject unknown = invoice(false, false, "1");
        assertEquals("0999", DataRepairHelper.repairPdf(unknown).getErrorCode());
        assertNull(reload(unknown).getString("checkcode"));
    }

    @Test
    void repairImcAndIsmcDataKeepsOnSuccessDropsRepairRowsOfUnknownInvoicesAndRollsBackOnFailure() throws InterruptedException {
        DynamicObject held = invoice(true, true, "1");
        // The asynchronous variant is checked by waiting until the cloud lists the order number as
        // repaired.
        DataRepairHelper.asyncRepairImcAndIsmcData(held);
        Fixture.await(() -> server.taxCloud().repaired().contains(held.getString("orderno")));
        assertEquals("CK" + held.getString("invoiceno"), reload(held).getString("checkcode"));

        DynamicObject notOnCloud = invoice(true, false, "1");
        Fixture.save("sim_repair_invoice", "invoicecode", "4403191130", "invoiceno", notOnCloud.getString("invoiceno"));
        // When the invoice is absent from the cloud, the result is 3333 and the matching
        // sim_repair_invoice row is removed.
        assertEquals("3333", DataRepairHelper.repairImcAndIsmcData(notOnCloud).getErrorCode());
        assertFalse(QueryServiceHelper.exists("sim_repair_invoice",
                new QFilter("invoiceno", "=", notOnCloud.getString("invoiceno")).toArray()));

        DynamicObject virtual = invoice(true, false, "3");
        // Issue source 3 is refused with 0999 and a fixed message. Neither checkcode nor skm is
        // written, even though the component holds both.
        MsgResponse failed = DataRepairHelper.repairImcAndIsmcData(virtual);
        assertEquals("0999", failed.getErrorCode());
        assertEquals("虚拟ukey所开发票不支持修复", failed.getErrorMsg());
        assertNull(reload(virtual).getString("checkcode"));
        assertNull(reload(virtual).getString("skm"));
    }

    @Test
    void recreateInvoiceFileAsksTheCloudAndDropsRepairRowsOfUnknownInvoices() {
        DynamicObject held = invoice(false, true, "1");
        assertEquals("0000", DataRepairHelper.recreateInvoiceFile(held).getErrorCode());
        assertTrue(server.taxCloud().repaired().contains(held.getString("orderno")));

        DynamicObject unknown = invoice(false, false, "1");
        // There are two repair rows, and only the row whose order number the cloud does not know
        // is removed; the other one remains.
        Fixture.save("sim_repair_invoice", "orderno", unknown.getString("orderno"));
        Fixture.save("sim_repair_invoice", "orderno", held.getString("orderno"));
        assertEquals("3333", DataRepairHelper.recreateInvoiceFile(unknown).getErrorCode());
        assertFalse(QueryServiceHelper.exists("sim_repair_invoice",
                new QFilter("orderno", "=", unknown.getString("orderno")).toArray()));
        assertTrue(QueryServiceHelper.exists("sim_repair_invoice",
                new QFilter("orderno", "=", held.getString("orderno")).toArray()));
    }

    @Test
    void repairIsmcInvoiceDataRefusesVirtualUkeyInvoices() {
        DynamicObject virtual = invoice(false, true, "3");
        MsgResponse response = DataRepairHelper.repairIsmcInvoiceData(virtual);
        // The cloud-only repair refuses issue source 3 with code 0001 instead of 0999, and the
        // cloud records no repair.
        assertEquals("0001", response.getErrorCode());
        assertEquals("虚拟ukey所开发票不支持修复", response.getErrorMsg());
        assertFalse(server.taxCloud().repaired().contains(virtual.getString("orderno")));
    }
}
