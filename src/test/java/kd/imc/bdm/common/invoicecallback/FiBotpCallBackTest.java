/*
 * Runs the invoice callback factory end to end against fake AR services, and checks three things:
 * what the BOTP write-back sends to AR, which verification it asks for, and what BOTP log it
 * keeps. setUp registers both AR write-back services and the verification service with the
 * dispatch helper. blueInvoice builds a bill, a blue invoice, their relation rows and BOTP links
 * to AR 900. run hands a callback log to the supporting service, and arItems flattens what AR
 * received into one string that can be compared. The fake AR records every request in sent and
 * refuses any entry missing from arEntries, so a test makes AR fail by removing an entry.
 */
package kd.imc.bdm.common.invoicecallback;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.imc.bdm.common.Fixture;
import kd.imc.bdm.common.dto.CallbackLogVo;
import kd.imc.bdm.common.invoicecallback.impl.FiBotpCallBackServiceImpl;
import kd.imc.bdm.common.openapi.CallbackResponseVo;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** AR write-back through BOTP links, verification and BOTP log, through the factory as a caller runs it. */
class FiBotpCallBackTest {

    /**
     * The last JSON each AR service received, keyed by service name. It is filled before the entry
     * check, so a refused request is recorded too.
     */
    private final Map<String, JSONObject> sent = new HashMap<>();
    /**
     * AR entry ids the fake AR accepts; they match the 901 and 902 links that blueInvoice creates.
     */
    private final Set<Long> arEntries = new HashSet<>(Arrays.asList(901L, 902L));
    /**
     * Parameter of the last verification call. It stays null when the verification service is not
     * called, which the failure case relies on.
     */
    private JSONObject verified;
    private DynamicObject bill;

    /**
     * Expected items, in the same format as arItems, for the cancel and full-red cases: every
     * value of the blue result with its sign flipped.
     */
    private static final String NEGATED = "{901=-100 -13 -113 -5 -100 -13 -113, 902=-200 -26 -226 -4 -200 -26 -226}";

    @BeforeEach
    void setUp() {
        Fixture.reset();
        for (String service : new String[]{"updateFinArBill", "updateBusArBill"}) {
            // Both AR services share writeBack and receive the request JSON as the first dispatch
            // argument, so sent tells which one the callback chose.
            DispatchServiceHelper.register("fi", "ar", service, service, p -> writeBack(service, (String) p[0]));
        }
        // Parses the verification request instead of discarding it, so tests can compare its exact
        // JSON, such as {"billopen":[billId]}.
        DispatchServiceHelper.register("fi", "ar", "SimtoArVerifyByOpService", "simAndArVerifyByOp",
                p -> verified = JSONObject.parseObject((String) p[0]));
    }

    /** AR: refuses rows it does not hold, otherwise takes the write-back. */
    private String writeBack(String service, String json) {
        // The request is parsed and stored before any entry is checked.
        JSONObject vo = JSONObject.parseObject(json);
        sent.put(service, vo);
        for (Object ar : vo.getJSONArray("ars")) {
            for (Object item : ((JSONObject) ar).getJSONArray("arItems")) {
                Long entry = ((JSONObject) item).getLong("entryPk");
                // The reply is a fail at the first entry AR does not hold; run passes its errorMsg
                // back as the response message.
                if (!arEntries.contains(entry)) {
                    return "{\"replayStatus\":\"fail\",\"errorMsg\":\"应收单分录" + entry + "不存在\"}";
                }
            }
        }
        return "{\"replayStatus\":\"Success\"}";
    }

    /** A blue invoice (100 + 13, 200 + 26) related to two rows of one bill, linked by BOTP to rows 901/902 of AR 900. */
    private DynamicObject blueInvoice(String currency, String status) {
        // The currency number decides whether the bill is foreign. CNY makes the test expect from
        // false, and USD makes it expect from true.
        DynamicObject curr = Fixture.save("bd_currency", "number", currency, "amtprecision", 2);
        DynamicObjectCollection rows = new DynamicObjectCollection("sim_original_bill_item");
        // Row one carries modelnumrate 2 and relation quantity 10, and the test expects quantity 5
        // for entry 901. Row two has no rate and keeps its relation quantity 4. The ratio
        // fromtaxamount / taxamount is 16.95 / 113 = 0.15 here and 67.80 / 452 = 0.15 on row two,
        // which drives the foreign-currency expectations.
        row(rows, "num", "10", "modelnumrate", "2", "taxamount", "113", "fromtaxamount", "16.95");
        row(rows, "num", "8", "taxamount", "452", "fromtaxamount", "67.80");
        bill = Fixture.save("sim_original_bill", "fromcurr", curr, "closestatus", "0", "sim_original_bill_item", rows);
        // totalamount 339 is 113 + 226. The red invoices later are compared against this total:
        // -339 is a full red and -113 a partial one.
        DynamicObject invoice = Fixture.save("sim_vatinvoice", "invoicecode", "044031900111", "invoiceno", "00000001",
                "invoicetype", "026", "issuetype", "0", "invoicestatus", status, "totalamount", new BigDecimal("339"));
        String[][] amounts = {{"100", "13", "10"}, {"200", "26", "4"}};
        for (int i = 0; i < 2; i++) {
            // Row ids are read back from the saved bill, so the relation and link rows point at
            // rows that really exist.
            Object rowId = bill.getDynamicObjectCollection("sim_original_bill_item").get(i).getPkValue();
            Fixture.save("sim_bill_inv_relation", "sbillid", bill.getPkValue(), "sdetailid", rowId, "tbillid",
                    invoice.getPkValue(), "amount", new BigDecimal(amounts[i][0]), "tax", new BigDecimal(amounts[i][1]),
                    "num", new BigDecimal(amounts[i][2]));
            // Bill row i is linked to entry 901 + i of AR 900; these are the only AR rows the
            // write-back can reach.
            BFTrackerServiceHelper.addLink("sim_original_bill", (Long) bill.getPkValue(), (Long) rowId, 900L, 901L + i);
        }
        return invoice;
    }

    /**
     * Takes name/value pairs and stores every value as a BigDecimal. An odd number of arguments
     * fails on the missing value.
     */
    private static void row(DynamicObjectCollection rows, String... propertyValues) {
        DynamicObject row = rows.addNew();
        for (int i = 0; i < propertyValues.length; i += 2) {
            row.set(propertyValues[i], new BigDecimal(propertyValues[i + 1]));
        }
    }

    /**
     * Builds the callback log the way a caller would, then takes the first service in factory
     * order that supports it. The assertion pins that service to the BOTP implementation, and an
     * AssertionError is thrown if no service matches.
     */
    private CallbackResponseVo run(String systemCode, String businessType, DynamicObject invoice) {
        CallbackLogVo log = new CallbackLogVo();
        log.setCallbackType("invoice");
        log.setBusinessFid((Long) invoice.getPkValue());
        log.setBusinessType(businessType);
        log.setBusinessSystemCode(systemCode);
        for (IInvoiceCallBackService service : InvoiceCallBackFactory.getService()) {
            if (service.support(log)) {
                assertTrue(service instanceof FiBotpCallBackServiceImpl);
                return service.callBack(log, service.getInvoiceForCallBack(log));
            }
        }
        throw new AssertionError("no service supports the log");
    }

    /** AR rows sent, by entry: amount, tax, with tax, quantity, then the original-currency amount, tax, with tax. */
    private static String arItems(JSONObject vo) {
        // Every case links to AR 900 alone, so exactly one AR block is expected.
        assertEquals(1, vo.getJSONArray("ars").size());
        JSONObject ar = vo.getJSONArray("ars").getJSONObject(0);
        assertEquals(900L, ar.getLongValue("arBillPk"));
        // A TreeMap orders entries by id (901 before 902), which keeps the string stable whatever
        // order the items arrive in.
        Map<Long, String> items = new TreeMap<>();
        for (Object o : ar.getJSONArray("arItems")) {
            JSONObject item = (JSONObject) o;
            StringBuilder values = new StringBuilder();
            for (String key : new String[]{"influenceAmount", "influencetax", "influenceAmountIncludeTax", "influenceNum",
                    "influenceFromAmount", "influenceFromTax", "influenceFromTaxAmount"}) {
                // stripTrailingZeros plus toPlainString turns 100.00 into 100 and 1.950 into 1.95,
                // so scale differences do not break the comparison.
                values.append(' ').append(item.getBigDecimal(key).stripTrailingZeros().toPlainString());
            }
            items.put(item.getLong("entryPk"), values.toString().trim());
        }
        return items.toString();
    }

    private static DynamicObject[] botpLogs(String invoiceNo) {
        return BusinessDataServiceHelper.load("invsm_botp_callback_log", "", new QFilter("invoiceno", "=", invoiceNo).toArray());
    }

    @Test
    void blueInvoiceWritesBackToArVerifiesAndLogs() {
        DynamicObject invoice = blueInvoice("CNY", "0");

        // The system code AR_FINARBILL routes the write-back to updateFinArBill.
        assertTrue(run("AR_FINARBILL", "INVOICE_OPEN", invoice).isSuccess());
        JSONObject vo = sent.get("updateFinArBill");
        assertFalse(vo.getBooleanValue("from"));
        assertEquals("{901=100 13 113 5 100 13 113, 902=200 26 226 4 200 26 226}", arItems(vo));
        // Opening an invoice verifies with the bill id under billopen.
        assertEquals("{\"billopen\":[" + bill.getPkValue() + "]}", verified.toJSONString());
        DynamicObject[] logs = botpLogs("00000001");
        assertEquals(1, logs.length);
        assertEquals("0", logs[0].getString("invoicestatus"));
        // The log keeps the exact request sent to AR, so its param_tag parses back to an equal
        // JSON.
        assertEquals(vo, JSONObject.parseObject(logs[0].getString("param_tag")));

        // Removing 902 makes the second run fail at that entry. After the failure there is still
        // one log row for the invoice, and verified stays null.
        arEntries.remove(902L);
        verified = null;
        assertEquals("应收单分录902不存在", run("AR_FINARBILL", "INVOICE_OPEN", invoice).getMessage());
        assertEquals(1, botpLogs("00000001").length);
        assertNull(verified);
    }

    @Test
    void cancelledInvoiceSendsNegatedAmountsToBusArBill() {
        DynamicObject invoice = blueInvoice("CNY", "6");
        // The cancel run starts with an INVOICE_OPEN callback log row already present for this
        // invoice, with callback_status "0".
        Fixture.save("invsm_callback_log", "business_fid", invoice.getPkValue(), "business_type", "INVOICE_OPEN",
                "callback_status", "0");

        // AR_BUSBILL selects updateBusArBill; the assertion at the next step confirms the
        // financial AR service was never called.
        assertTrue(run("AR_BUSBILL", "INVOICE_CANCEL", invoice).isSuccess());

        assertNull(sent.get("updateFinArBill"));
        JSONObject vo = sent.get("updateBusArBill");
        assertEquals("6", vo.getString("invoiceStatus"));
        assertEquals(NEGATED, arItems(vo));
        assertEquals("{\"billcancel\":[" + bill.getPkValue() + "]}", verified.toJSONString());
    }

    @Test
    void foreignCurrencyBillSwapsLocalAndOriginalAmounts() {
        assertTrue(run("AR_FINARBILL", "INVOICE_OPEN", blueInvoice("USD", "0")).isSuccess());

        JSONObject vo = sent.get("updateFinArBill");
        assertTrue(vo.getBooleanValue("from"));
        // With USD the local and original amounts swap places. The original triple keeps 100, 13,
        // 113. The local one is that triple scaled by the row ratio 0.15: 100 × 0.15 = 15, 13 ×
        // 0.15 = 1.95, 113 × 0.15 = 16.95. For 902 the same scaling gives 30, 3.9, 33.9.
        assertEquals("{901=15 1.95 16.95 5 100 13 113, 902=30 3.9 33.9 4 200 26 226}", arItems(vo));
    }

    @Test
    void fullRedInvoiceWithoutRelationGoesThroughTheBlueInvoicesRelations() {
        blueInvoice("CNY", "0");
        // The red invoice has no relation rows of its own. It reaches the bill only through
        // originalinvoicecode and originalinvoiceno pointing at the blue invoice.
        DynamicObject red = Fixture.save("sim_vatinvoice", "invoicecode", "044031900111", "invoiceno", "00000002",
                "invoicetype", "026", "issuetype", "1", "invoicestatus", "0", "totalamount", new BigDecimal("-339"),
                "originalinvoicecode", "044031900111", "originalinvoiceno", "00000001");

        assertTrue(run("AR_FINARBILL", "INVOICE_RED", red).isSuccess());

        JSONObject vo = sent.get("updateFinArBill");
        assertEquals("00000002", vo.getString("invoiceNo"));
        assertEquals("00000001", vo.getString("oriInvoiceNo"));
        assertEquals("3", vo.getString("oriInvoiceStatus"));
        assertEquals(NEGATED, arItems(vo));
        assertEquals("{\"billred\":[" + bill.getPkValue() + "]}", verified.toJSONString());
        assertEquals(1, botpLogs("00000002").length);

        // A red total of -113 is less than the blue 339, so the callback refuses it with its
        // partial-red message.
        DynamicObject partRed = Fixture.save("sim_vatinvoice", "invoicecode", "044031900111", "invoiceno", "00000003",
                "issuetype", "1", "invoicestatus", "0", "totalamount", new BigDecimal("-113"),
                "originalinvoicecode", "044031900111", "originalinvoiceno", "00000001");
        assertEquals("应收单部分红冲回调暂不支持", run("AR_FINARBILL", "INVOICE_RED", partRed).getMessage());
    }
}
