/*
 * Drives the factory-selected callback for an opened invoice to a business system whose
 * callbackurl points at the fixture server. setUp saves the business system, an original bill, an
 * invoice and the relation that links them, then builds the CallbackLogVo. runFactory picks the
 * first service whose support accepts the log and calls getInvoiceForCallBack and then callBack.
 * The tests read what the fixture business system received and check that a second push of the
 * same invoice is refused.
 */
package kd.imc.bdm.common.invoicecallback;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.imc.bdm.common.Fixture;
import kd.imc.bdm.common.dto.CallbackLogVo;
import kd.imc.bdm.common.invoicecallback.impl.InvoiceCallBackServiceImpl;
import kd.imc.bdm.common.openapi.CallbackResponseVo;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The API callback to a business system's callback URL, through the factory as a caller runs it. */
class ApiCallBackTest {

    /**
     * This log is rebuilt in setUp before each test, and runFactory reads it.
     */
    private CallbackLogVo log;

    @BeforeEach
    void setUp() {
        Fixture.reset();
        // The log's callback URL and the business system's callbackurl are the same fixture server
        // path for ERP01.
        String url = Fixture.server().getBaseUrl() + "/bizsystem/ERP01";
        Fixture.save("bdm_business_system", "number", "ERP01", "name", "ERP", "callbackurl", url);
        DynamicObject bill = Fixture.save("sim_original_bill", "billno", "SO-001");
        // The invoice number comes from System.nanoTime(), so each run saves a distinct number.
        DynamicObject invoice = Fixture.save("sim_vatinvoice", "invoicecode", "044031900111",
                "invoiceno", String.valueOf(System.nanoTime()), "invoicestatus", "0", "issuetype", "0",
                "issuetime", new Date(), "invoiceamount", new BigDecimal("100.00"), "totalamount", new BigDecimal("113.00"));
        // The relation ties the invoice (tbillid) to bill SO-001 (sbillid), and that is the billNo
        // the pushed data must carry.
        Fixture.save("sim_bill_inv_relation", "sbillid", bill.getPkValue(), "tbillid", invoice.getPkValue());
        log = new CallbackLogVo();
        log.setCallbackType("invoice");
        log.setBusinessFid((Long) invoice.getPkValue());
        log.setBusinessType("INVOICE_OPEN");
        log.setCallbackUrl(url);
        log.setBusinessSystemCode("ERP01");
    }

    private CallbackResponseVo runFactory() {
        // The first service that supports the log wins, so the order from getService decides the
        // outcome; here it must be InvoiceCallBackServiceImpl.
        for (IInvoiceCallBackService service : InvoiceCallBackFactory.getService()) {
            if (service.support(log)) {
                assertTrue(service instanceof InvoiceCallBackServiceImpl);
                return service.callBack(log, service.getInvoiceForCallBack(log));
            }
        }
        throw new AssertionError("no service supports the log");
    }

    @Test
    void postsTheInvoiceToTheBusinessSystem() {
        // Counting before the call lets the check below see exactly one new request, whatever the
        // fixture server received earlier.
        int before = Fixture.server().businessSystem().received().size();
        CallbackResponseVo response = runFactory();

        assertTrue(response.isSuccess(), response.getMessage());
        assertEquals("0", response.getCode());
        List<JSONObject> received = Fixture.server().businessSystem().received();
        assertEquals(before + 1, received.size());
        JSONObject body = received.get(received.size() - 1);
        assertEquals("ERP01", body.getString("businessSystemCode"));
        assertEquals("INVOICE_OPEN", body.getString("interfaceCode"));
        JSONObject data = body.getJSONObject("data");
        assertEquals("044031900111", data.getString("invoiceCode"));
        assertEquals("SO-001", data.getString("billNo"));
        // compareTo is used rather than equals because the pushed amount may come with a scale
        // other than 113.00.
        assertEquals(0, new BigDecimal("113.00").compareTo(data.getBigDecimal("totalAmount")));
    }

    @Test
    void rejectedCallbackGivesTheErrorResponse() {
        assertTrue(runFactory().isSuccess());

        // A second push of the same invoice must come back as a failure with code 1001 and a
        // message containing 请勿重复推送.
        CallbackResponseVo again = runFactory();

        assertFalse(again.isSuccess());
        assertEquals("1001", again.getCode());
        assertTrue(again.getMessage().contains("请勿重复推送"), again.getMessage());
    }
}
