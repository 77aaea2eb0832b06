/*
 * Checks that ApiLogService writes its bdm_api_log row asynchronously and records the request, the
 * URL with access_token removed, the response, the trace and the elapsed time.
 */
package kd.imc.bdm.common.service;

import static org.junit.jupiter.api.Assertions.*;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.Fixture;
import org.junit.jupiter.api.Test;

/** The API log row is saved by the thread pool with the request, the url without its token, the response and the time. */
class ApiLogServiceTest {

    @Test
    void savesTheLogRowInTheBackground() throws Exception {
        Fixture.reset();
        ApiLogService service = new ApiLogService("component", "http://127.0.0.1/api?access_token=Ab12&deviceNo=7", "{\"s1\":1}");
        // Sleeping 20 ms between construction and saveLog is what makes taketime at least 20.
        Thread.sleep(20);
        service.saveLog("{\"errcode\":\"0000\"}");

        QFilter[] mine = new QFilter("request_tag", "=", "{\"s1\":1}").toArray();
        // The row is saved on a pool thread, so the test waits for it instead of reading at once.
        Fixture.await(() -> QueryServiceHelper.exists("bdm_api_log", mine));
        DynamicObject row = QueryServiceHelper.queryOne("bdm_api_log", "", mine);
        assertEquals("component", row.getString("request"));
        assertEquals("http://127.0.0.1/api?deviceNo=7", row.getString("requesturl"));
        assertEquals("{\"errcode\":\"0000\"}", row.getString("response_tag"));
        // The response column is expected to hold the trace id; the response body itself goes to
        // response_tag.
        assertEquals("trace-1", row.getString("response"));
        assertTrue(row.getLong("taketime") >= 20, row.getString("taketime"));
        assertNotNull(row.getDate("createdate"));
    }
}
