/*
 * Saves an app record with an appid and puts a client type and IP on the request context. It then
 * builds log records with AppLogInfoHelper.buildLogInfo and checks which fields come from the
 * context, which from the app lookup, and which from the arguments.
 */
package kd.imc.bdm.common.helper.log;

import static org.junit.jupiter.api.Assertions.*;

import kd.bos.context.RequestContext;
import kd.bos.log.api.AppLogInfo;
import kd.imc.bdm.common.Fixture;
import org.junit.jupiter.api.Test;

/** A business log record filled from the request context and the app's id. */
class AppLogInfoHelperTest {

    @Test
    void fillsTheLogFromTheContextAndTheApp() {
        Fixture.reset();
        Fixture.save("bos_devportal_bizapp", "number", "imc", "appid", "2TN+Y8ABC");
        RequestContext.get().setClient("web");
        RequestContext.get().setLoginIP("10.0.0.8");

        AppLogInfo info = AppLogInfoHelper.buildLogInfo("开票", "开票成功", 0L, "imc", "sim_vatinvoice");
        assertEquals(Long.valueOf(1L), info.getUserID());
        assertEquals("2TN+Y8ABC", info.getBizAppID());
        assertEquals("sim_vatinvoice", info.getBizObjID());
        // With 0L passed as the org, the org id comes back as 100 rather than the argument; the
        // nonzero 200 below is kept as given.
        assertEquals(Long.valueOf(100L), info.getOrgID());
        assertEquals("web", info.getClientType());
        assertEquals("10.0.0.8", info.getClientIP());
        assertEquals("开票成功", info.getOpDescription());
        assertNotNull(info.getOpTime());

        AppLogInfo other = AppLogInfoHelper.buildLogInfo("开票", "", 200L, "nope", "sim_vatinvoice");
        // No app is saved under the number "nope", so the biz app id falls back to a single space.
        assertEquals(" ", other.getBizAppID());
        assertEquals(Long.valueOf(200L), other.getOrgID());
    }
}
