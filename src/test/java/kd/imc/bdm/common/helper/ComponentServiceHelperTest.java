/*
 * Drives ComponentServiceHelper against the test server's component endpoints. Each test empties
 * the store and points the component URL setting at the server's /component/ prefix. It then
 * clears the cached URL and the component settings, and holds one device with two invoice-type
 * stocks of 5 and 3. The tests cover URL building and caching, the stock saved on the equipment
 * record, typed and JSON doPost answers, call logging, and the read-time setting.
 */
package kd.imc.bdm.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.Fixture;
import kd.imc.bdm.common.dto.ComponentResponse;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.ImcConfigUtil;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The tax device component's long connection. */
class ComponentServiceHelperTest {

    private final String prefix = Fixture.server().getBaseUrl() + "/component/";
    /**
     * nanoTime gives each test instance its own device number, so devices held by earlier tests on
     * the shared server do not interfere.
     */
    private final String devNo = "499" + System.nanoTime();

    @BeforeEach
    void setUp() {
        Fixture.reset();
        Fixture.setting("dim_imc_config", "dim_imc_config_component_url", prefix);
        // Both caches must be cleared after changing the setting; otherwise a URL cached by an
        // earlier test would be reused.
        CacheHelper.remove("cache_component_request_url");
        ImcConfigUtil.removeCache("component");
        Fixture.server().component().holdDevice("tenant", devNo, "0", 5);
        Fixture.server().component().holdDevice("tenant", devNo, "2", 3);
    }

    private static List<DynamicObject> logs(String url) {
        return QueryServiceHelper.query("bdm_api_log", "", new QFilter("requesturl", "=", url).toArray());
    }

    @Test
    void componentUrlIsPrefixTenantAndDeviceAndTheDeviceStockIsSaved() throws InterruptedException {
        DynamicObject equipment = Fixture.save("bdm_tax_equipment", "devno", devNo);

        // The URL is prefix + tenant id + device number, while the cache keeps only the prefix +
        // tenant part.
        assertEquals(prefix + "tenant" + devNo, ComponentServiceHelper.getComponentRequestUrl(devNo));
        assertEquals(prefix + "tenant", CacheHelper.get("cache_component_request_url"));
        // The stock is saved on a background thread, hence the wait. kcsl 8 is the sum of the two
        // held stocks, 5 + 3.
        Fixture.await(() -> BusinessDataServiceHelper.loadSingle(equipment.getPkValue(), "bdm_tax_equipment")
                .getString("stock") != null);
        String stock = BusinessDataServiceHelper.loadSingle(equipment.getPkValue(), "bdm_tax_equipment").getString("stock");
        assertEquals(8, JSONObject.parseObject(stock).getIntValue("kcsl"));

        // After the tenant id changes, the URL still contains "tenant", so the cached
        // prefix-plus-tenant is used instead of being rebuilt. The finally block restores the
        // tenant.
        RequestContext.get().setTenantId("other");
        try {
            assertEquals(prefix + "tenant" + devNo, ComponentServiceHelper.getComponentUrl(devNo));
        } finally {
            RequestContext.get().setTenantId("tenant");
        }
    }

    @Test
    void typedDoPostMapsTheAnswerAndLogsEachCall() throws InterruptedException {
        Fixture.server().component().holdInvoice("tenant", devNo, "0", "4403191130", "00000001", "CK1", "SKM1");
        String url = ComponentServiceHelper.getComponentUrl(devNo);

        // zjls is the total of 8, and list holds one row per invoice type; the second row is the
        // stock of 3.
        ComponentResponse<JSONObject> stock = ComponentServiceHelper.doPost(url,
                "{\"czlx\":\"kccx\",\"jqbh\":\"" + devNo + "\"}", JSONObject.class);
        assertEquals("0000", stock.getErrcode());
        assertEquals(Integer.valueOf(8), stock.getZjls());
        assertEquals(devNo, stock.getData().getString("jqbh"));
        assertEquals(2, stock.getList().size());
        assertEquals(3, stock.getList().get(1).getIntValue("kcsl"));

        DynamicObject invoice = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice");
        invoice.set("invoicetype", "004");
        invoice.set("invoicecode", "4403191130");
        invoice.set("invoiceno", "00000001");
        ComponentResponse<JSONObject> found = ComponentServiceHelper.doPost(url,
                DataRepairHelper.buildComponetRequest5(invoice), JSONObject.class);
        assertEquals("7011", found.getErrcode());
        assertEquals("CK1", found.getData().getString("checkcode"));

        invoice.set("invoiceno", "00000002");
        ComponentResponse<JSONObject> missing = ComponentServiceHelper.doPost(url,
                DataRepairHelper.buildComponetRequest5(invoice), JSONObject.class);
        // The miss message joins invoice code and number: 4403191130 followed by 00000002.
        assertEquals("未查询到发票440319113000000002", missing.getDescription());

        String offline = prefix + "tenant" + devNo + "X";
        // For an unknown device path, the typed doPost answers with errcode 9999 and a description
        // instead of throwing.
        ComponentResponse<JSONObject> empty = ComponentServiceHelper.doPost(offline, "{\"czlx\":\"kccx\"}", JSONObject.class);
        assertEquals("9999", empty.getErrcode());
        assertTrue(empty.getDescription().contains("获取设备信息为空"), empty.getDescription());

        // Logs are written asynchronously: three rows for the device URL and one for the offline
        // URL, which has request "component" and an empty response tag.
        Fixture.await(() -> logs(url).size() == 3 && logs(offline).size() == 1);
        assertEquals(3, logs(url).size());
        assertEquals("component", logs(offline).get(0).getString("request"));
        assertEquals("", logs(offline).get(0).getString("response_tag"));
    }

    @Test
    void jsonDoPostRaisesOnAnEmptyAnswerAndReadTimeComesFromSettings() {
        // The String overload raises MsgException on an empty answer, where the typed overload
        // returns a 9999 response.
        MsgException e = assertThrows(MsgException.class,
                () -> ComponentServiceHelper.doPost(prefix + "nobody", "{\"czlx\":\"kccx\"}"));
        assertTrue(e.getMessage().contains("与税控系统通讯失败"), e.getMessage());

        assertEquals(120000, ComponentServiceHelper.getReadTime());
        assertEquals("120000", ImcConfigUtil.getValue("component", "component_read_time"));
        // The new 30000 is only seen because Fixture.setting drops the group cache. The finally
        // clears the cache again so the value does not carry into later reads.
        Fixture.setting("component", "component_read_time", "30000");
        try {
            assertEquals(30000, ComponentServiceHelper.getReadTime());
        } finally {
            ImcConfigUtil.removeCache("component");
        }
    }
}
