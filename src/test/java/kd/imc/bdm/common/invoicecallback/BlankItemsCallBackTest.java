/*
 * Covers the callback for a system listed in bdm_auto_botp_config, where the service calls a
 * dispatched service named in the config rather than posting to a URL. setUp saves the config and
 * registers a handler that records the payload and replies. The tests build original bills whose
 * rows are linked to upstream rows with BFTrackerServiceHelper.addLink, relate those rows to the
 * invoice, and run the factory. They then check the relations sent: one per original bill, with
 * amount, tax and quantity summed over its rows and the upstream bill id attached.
 */
package kd.imc.bdm.common.invoicecallback;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.Fixture;
import kd.imc.bdm.common.dto.CallbackLogVo;
import kd.imc.bdm.common.invoicecallback.impl.BlankItemsCallBackServiceImpl;
import kd.imc.bdm.common.openapi.CallbackResponseVo;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Callback to a system configured for automatic BOTP, through the factory as a caller runs it. */
class BlankItemsCallBackTest {

    /**
     * Holds the last payload the handler received; it stays null when the handler is never called.
     */
    private JSONObject received;

    @BeforeEach
    void setUp() {
        Fixture.reset();
        // The cloud, app, service and method in callbackconfig are the same four values the
        // handler is registered under below.
        Fixture.save("bdm_auto_botp_config", "number", "SCM01", "enable", true, "callbackconfig",
                "{\"cloudid\":\"scm\",\"appid\":\"sm\",\"servicename\":\"InvoiceBotpService\",\"methodname\":\"callBack\"}");
        // the auto-BOTP system: answers with the code it was sent once every relation names its upstream bill
        DispatchServiceHelper.register("scm", "sm", "InvoiceBotpService", "callBack", p -> {
            received = (JSONObject) p[0];
            // If any relation lacks sBillId, the reply is "0999" with an upstream-not-linked
            // message. Otherwise the reply echoes the errorcode it was sent, so a successful run
            // depends on "0000" being sent.
            boolean linked = received.getJSONArray("relation").stream().allMatch(r -> ((JSONObject) r).get("sBillId") != null);
            JSONObject reply = new JSONObject();
            reply.put("errorCode", linked ? received.getString("errorcode") : "0999");
            reply.put("errorMessage", linked ? "" : "上游单据未关联");
            return reply;
        });
    }

    /**
     * The log names system SCM01 with no callback URL, and the first supporting service must be
     * BlankItemsCallBackServiceImpl.
     */
    private CallbackResponseVo run(DynamicObject invoice) {
        CallbackLogVo log = new CallbackLogVo();
        log.setCallbackType("invoice");
        log.setBusinessFid((Long) invoice.getPkValue());
        log.setBusinessType("INVOICE_OPEN");
        log.setBusinessSystemCode("SCM01");
        for (IInvoiceCallBackService service : InvoiceCallBackFactory.getService()) {
            if (service.support(log)) {
                assertTrue(service instanceof BlankItemsCallBackServiceImpl);
                return service.callBack(log, service.getInvoiceForCallBack(log));
            }
        }
        throw new AssertionError("no service supports the log");
    }

    private static DynamicObject invoice(String invoiceNo) {
        // A blue, opened invoice whose systemsource equals the config number SCM01.
        return Fixture.save("sim_vatinvoice", "invoicecode", "044031900111", "invoiceno", invoiceNo, "issuetype", "0",
                "invoicestatus", "0", "systemsource", "SCM01");
    }

    /** A bill with the given rows, each pushed by BOTP from a row of upstream bill upBill; returns [bill id, row ids...]. */
    private static Long[] bill(long upBill, int rows) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("sim_original_bill");
        for (int i = 0; i < rows; i++) {
            bill.getDynamicObjectCollection("sim_original_bill_item").addNew();
        }
        SaveServiceHelper.save(new DynamicObject[]{bill});
        // ids[0] holds the bill id and ids[1..rows] the row ids, so relate can address a row by
        // its 1-based index.
        Long[] ids = new Long[rows + 1];
        ids[0] = (Long) bill.getPkValue();
        for (int i = 0; i < rows; i++) {
            ids[i + 1] = (Long) bill.getDynamicObjectCollection("sim_original_bill_item").get(i).getPkValue();
            // Row i of the bill is linked to row upBill+i+1 of upstream bill upBill; for example,
            // bill(700L, 2) links its rows to 701 and 702 of bill 700.
            BFTrackerServiceHelper.addLink("sim_original_bill", ids[0], ids[i + 1], upBill, upBill + i + 1);
        }
        return ids;
    }

    private static void relate(Long[] bill, int row, Object tBillId, String amount, String tax, String num) {
        // Each relation names the bill, one of its rows, the given tbillid and the fixed tbillno
        // RI01, with amount, tax and quantity as given.
        Fixture.save("sim_bill_inv_relation", "sbillid", bill[0], "sdetailid", bill[row], "tbillid", tBillId,
                "tbillno", "RI01", "amount", new BigDecimal(amount), "tax", new BigDecimal(tax), "num", new BigDecimal(num));
    }

    @Test
    void oneRelationPerBillWithItsUpstreamBillGoesToTheConfiguredService() {
        DynamicObject invoice = invoice("00000001");
        Long[] first = bill(700L, 2);
        Long[] second = bill(800L, 1);
        // The first bill's two rows, 60/7.8/6 and 40/5.2/4, must come out as a single relation of
        // 100/13/10.
        relate(first, 1, invoice.getPkValue(), "60", "7.8", "6");
        relate(first, 2, invoice.getPkValue(), "40", "5.2", "4");
        relate(second, 1, invoice.getPkValue(), "200", "26", "2");

        CallbackResponseVo response = run(invoice);

        assertTrue(response.isSuccess(), response.getMessage());
        assertEquals("0000", received.getString("errorcode"));
        assertEquals("00000001", received.getJSONObject("invoice").getString("invoiceno"));
        JSONArray relation = received.getJSONArray("relation");
        // Three row relations spread over two bills give two relations, the first for upstream
        // bill 700 and the second for 800.
        assertEquals(2, relation.size());
        assertEquals("700 " + first[0] + " 100 13 10", text(relation.getJSONObject(0)));
        assertEquals("800 " + second[0] + " 200 26 2", text(relation.getJSONObject(1)));
    }

    @Test
    void redInvoiceFromARedMatchBillSendsTheMatchRelationsWithTheirUpstreamBill() {
        DynamicObject invoice = invoice("00000003");
        // Making the invoice red with infocode RI01 gives it the same value as the tbillno every
        // relation here carries.
        invoice.set("issuetype", "1");
        invoice.set("infocode", "RI01");
        SaveServiceHelper.save(new DynamicObject[]{invoice});
        Long[] bill = bill(900L, 1);
        // The tbillid 5000 is not the invoice's id, so only the tbillno RI01, equal to the
        // invoice's infocode, ties this relation to the invoice.
        relate(bill, 1, 5000L, "-100", "-13", "-1");

        CallbackResponseVo response = run(invoice);

        assertTrue(response.isSuccess(), response.getMessage());
        // Negative values pass through with their signs: -100, -13 and -1.
        assertEquals("900 " + bill[0] + " -100 -13 -1", text(received.getJSONArray("relation").getJSONObject(0)));
    }

    /** upstream bill, bill, amount, tax, quantity */
    private static String text(JSONObject relation) {
        // Each value is stripped of trailing zeros and written in plain notation, so 100.00 reads
        // as 100 and 7.80 as 7.8. trim removes the leading space left by the first append.
        StringBuilder text = new StringBuilder();
        for (String key : new String[]{"sBillId", "tBillId", "amount", "tax", "num"}) {
            text.append(' ').append(relation.getBigDecimal(key).stripTrailingZeros().toPlainString());
        }
        return text.toString().trim();
    }

    @Test
    void invoiceWithoutRelationGivesTheErrorResponse() {
        // With no relation saved for this invoice, the result is error code "1" and a message
        // naming the invoice's code and number.
        CallbackResponseVo response = run(invoice("00000002"));

        assertFalse(response.isSuccess());
        assertEquals("1", response.getCode());
        assertEquals("发票代码：044031900111,发票号码：00000002在关系表未查询到关系，无法完成回调", response.getMessage());
        // received is still null, which shows the dispatched handler was never reached.
        assertNull(received);
    }
}
