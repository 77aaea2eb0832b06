/*
 * Runs each specialised callback service through the factory, asserting which exact class is
 * chosen for a callback type and system code, and what the receiving side gets. Services that post
 * over HTTP are read back from the fixture server. Services that dispatch to another cloud are
 * caught by handlers registered with DispatchServiceHelper, which record payloads in sent and
 * reply according to each test. The last test checks getInvoiceForCallBack: an unknown invoice
 * ends with code 0000, and a cancel is refused until an open callback log with status "0" exists
 * for the same invoice and URL.
 */
package kd.imc.bdm.common.invoicecallback;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.Fixture;
import kd.imc.bdm.common.dto.CallbackLogVo;
import kd.imc.bdm.common.invoicecallback.impl.CqomsCallBackServiceImpl;
import kd.imc.bdm.common.invoicecallback.impl.FiInvoiceCallBackServiceImpl;
import kd.imc.bdm.common.invoicecallback.impl.InvoiceAllCallbackServiceImpl;
import kd.imc.bdm.common.invoicecallback.impl.InvoiceFillInCallBackServiceImpl;
import kd.imc.bdm.common.invoicecallback.impl.OcposInvoiceCallBackServiceImpl;
import kd.imc.bdm.common.invoicecallback.impl.ProjectCloudCallBackServiceImpl;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.openapi.CallbackResponseVo;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The "all", fill-in, OCPOS, financial-cloud, CQOMS and project-cloud callbacks and the callback rules of AbstractInvoiceCallBackServiceImpl, through the factory as a caller runs it. */
class CallBackServicesTest {

    /**
     * Payloads captured by dispatch handlers, in call order; JUnit builds a new test instance per
     * test, so each test starts with an empty list.
     */
    private final List<JSONObject> sent = new ArrayList<>();

    @BeforeEach
    void setUp() {
        Fixture.reset();
    }

    /**
     * Saves an invoice with a fixed code, seller tax number, dates and amounts, and a nanoTime
     * number so invoice numbers differ, followed by any extra name/value pairs.
     */
    private static DynamicObject invoice(Object... more) {
        List<Object> values = new ArrayList<>(Arrays.asList("invoicecode", "044031900111", "invoiceno",
                String.valueOf(System.nanoTime()), "salertaxno", "91440300MA5F00001X", "issuetime", new Date(),
                "invoiceamount", new BigDecimal("100.00"), "totalamount", new BigDecimal("113.00")));
        values.addAll(Arrays.asList(more));
        return Fixture.save("sim_vatinvoice", values.toArray());
    }

    /**
     * fid is cast to Long, so a pk value of another type fails here. Business type starts as
     * INVOICE_OPEN; the cancel test changes it afterwards.
     */
    private static CallbackLogVo log(String type, Object fid, String system, String url) {
        CallbackLogVo log = new CallbackLogVo();
        log.setCallbackType(type);
        log.setBusinessFid((Long) fid);
        log.setBusinessType("INVOICE_OPEN");
        log.setBusinessSystemCode(system);
        log.setCallbackUrl(url);
        return log;
    }

    /**
     * assertSame requires the exact class, so a subclass chosen by the factory would fail the
     * check.
     */
    private static CallbackResponseVo run(CallbackLogVo log, Class<?> expected) {
        for (IInvoiceCallBackService service : InvoiceCallBackFactory.getService()) {
            if (service.support(log)) {
                assertSame(expected, service.getClass());
                return service.callBack(log, service.getInvoiceForCallBack(log));
            }
        }
        throw new AssertionError("no service supports the log");
    }

    /**
     * Saves a business system whose callbackurl is the fixture server path for the code, and
     * returns that URL for the log.
     */
    private static String bizSystem(String code) {
        String url = Fixture.server().getBaseUrl() + "/bizsystem/" + code;
        Fixture.save("bdm_business_system", "number", code, "name", code, "callbackurl", url);
        return url;
    }

    /**
     * The relation carries only the bill and invoice ids, with no row, amounts or tbillno.
     */
    private static void relate(DynamicObject bill, DynamicObject invoice) {
        Fixture.save("sim_bill_inv_relation", "sbillid", bill.getPkValue(), "tbillid", invoice.getPkValue());
    }

    @Test
    void allCallbackSendsEveryInvoiceOfTheBillInOneRequest() {
        String url = bizSystem("ERP02");
        DynamicObject bill = Fixture.save("sim_original_bill", "billno", "SO-ALL");
        DynamicObject first = invoice();
        DynamicObject second = invoice();
        relate(bill, first);
        relate(bill, second);
        // Taking the count first makes received.get(before) the request that this call sends.
        int before = Fixture.server().businessSystem().received().size();

        // Type "allCallback" takes the bill id, not an invoice id, as fid.
        CallbackResponseVo response = run(log("allCallback", bill.getPkValue(), "ERP02", url), InvoiceAllCallbackServiceImpl.class);

        assertTrue(response.isSuccess(), response.getMessage());
        List<JSONObject> received = Fixture.server().businessSystem().received();
        assertEquals(before + 1, received.size());
        JSONArray data = received.get(before).getJSONArray("data");
        // Both invoices go in one data array, first then second, and each carries the bill number.
        assertEquals(Arrays.asList(first.getString("invoiceno"), second.getString("invoiceno")),
                Arrays.asList(data.getJSONObject(0).getString("invoiceNo"), data.getJSONObject(1).getString("invoiceNo")));
        assertEquals("SO-ALL", data.getJSONObject(1).getString("billNo"));
    }

    @Test
    void fillInJoinsTheBillNumbersOfTheFilledInvoice() {
        String url = bizSystem("ERP03");
        DynamicObject inv = invoice();
        Fixture.save("sim_bill_add_invoice", "billno", "FI-1", "invoiceid", inv.getPkValue().toString());
        Fixture.save("sim_bill_add_invoice", "billno", "FI-2", "invoiceid", inv.getPkValue().toString());

        CallbackResponseVo response = run(log("fillin", inv.getPkValue(), "ERP03", url), InvoiceFillInCallBackServiceImpl.class);

        assertTrue(response.isSuccess(), response.getMessage());
        List<JSONObject> received = Fixture.server().businessSystem().received();
        // The two fill-in bill numbers for the same invoice are joined with a comma, FI-1 then
        // FI-2.
        assertEquals("FI-1,FI-2", received.get(received.size() - 1).getJSONObject("data").getString("billNo"));
    }

    @Test
    void ocposReceivesTheInvoiceEntryAndItsErrorGivesAnErrorResponse() {
        // The handler returns null for bill SO-POS and an error text for any other bill, and the
        // service must turn that text into a failed response.
        DispatchServiceHelper.register("occ", "ocpos", "InvoiceService", "addInvoiceEntry", p -> {
            JSONObject entry = (JSONObject) p[0];
            sent.add(entry);
            return "SO-POS".equals(entry.getString("billno")) ? null : "订单不存在:" + entry.getString("billno");
        });
        DynamicObject bill = Fixture.save("sim_original_bill", "billno", "SO-POS");
        DynamicObject company = invoice("orderno", "ORD-1", "buyertaxno", "91440300MA5F00002X", "pdffileurl", "http://files/ORD-1.pdf");
        relate(bill, company);
        DynamicObject person = invoice("buyerproperty", "1", "buyertaxno", "91440300MA5F00003X");
        relate(Fixture.save("sim_original_bill", "billno", "SO-LOST"), person);

        // Both system codes, OCPOS_SALEORDER and OCPOS_SALEORDER_RETURN, select the OCPOS service.
        assertTrue(run(log("invoice", company.getPkValue(), "OCPOS_SALEORDER", null), OcposInvoiceCallBackServiceImpl.class).isSuccess());
        CallbackResponseVo refused = run(log("invoice", person.getPkValue(), "OCPOS_SALEORDER_RETURN", null), OcposInvoiceCallBackServiceImpl.class);

        assertEquals("SO-POS", sent.get(0).getString("billno"));
        // The invoice without buyerproperty is sent as type B with its pdf URL, and the one with
        // buyerproperty "1" as type A.
        assertEquals("B", sent.get(0).getString("invoicetype"));
        assertEquals("http://files/ORD-1.pdf", sent.get(0).getString("invoicepdfurl"));
        assertEquals("A", sent.get(1).getString("invoicetype"));
        assertFalse(refused.isSuccess());
        assertEquals("订单不存在:SO-LOST", refused.getMessage());
    }

    @Test
    void financialCloudReceivesTheInvoiceAndItsFailureGivesAnErrorResponse() {
        // This handler receives the invoice as a JSON string and reports success only for bill
        // AR-1.
        DispatchServiceHelper.register("fi", "ar", "InvoiceCallBackService", "invoiceCallBack", p -> {
            JSONObject invoice = JSON.parseObject((String) p[0]);
            sent.add(invoice);
            JSONObject reply = new JSONObject();
            reply.put("success", "AR-1".equals(invoice.getString("billNo")));
            reply.put("message", "应收单" + invoice.getString("billNo"));
            return reply;
        });
        DynamicObject good = invoice();
        relate(Fixture.save("sim_original_bill", "billno", "AR-1"), good);
        // This invoice is saved without a relation, so it is not tied to AR-1 and the handler
        // replies with success false.
        DynamicObject bad = invoice();

        CallbackResponseVo ok = run(log("invoice", good.getPkValue(), "AR_INVOICE", null), FiInvoiceCallBackServiceImpl.class);
        CallbackResponseVo failed = run(log("invoice", bad.getPkValue(), "AR_INVOICE", null), FiInvoiceCallBackServiceImpl.class);

        assertTrue(ok.isSuccess());
        assertEquals(good.getString("invoiceno"), sent.get(0).getString("invoiceNo"));
        assertFalse(failed.isSuccess());
        assertEquals("1", failed.getCode());
        assertEquals("应收单", failed.getMessage());
    }

    @Test
    void cqomsCallBackAndErrorCallBack() {
        // The handler converts its parameter with JSON.toJSON. An errorMsg key marks an error
        // callback and is echoed back as "已记录:" followed by the message.
        DispatchServiceHelper.register("occ", "oeoms", "InvoiceCallBackService", "invoiceYunCallBack", p -> {
            JSONObject map = (JSONObject) JSON.toJSON(p[0]);
            sent.add(map);
            JSONObject data = (JSONObject) map.get("data");
            JSONObject reply = new JSONObject();
            reply.put("success", "CQ-1".equals(data.getString("billNo")));
            reply.put("message", map.containsKey("errorMsg") ? "已记录:" + map.get("errorMsg") : "订单" + data.getString("billNo"));
            return reply;
        });
        DynamicObject known = invoice();
        relate(Fixture.save("sim_original_bill", "billno", "CQ-1"), known);
        DynamicObject unknown = invoice();
        relate(Fixture.save("sim_original_bill", "billno", "CQ-9"), unknown);

        assertTrue(run(log("invoice", known.getPkValue(), "CQOMS", null), CqomsCallBackServiceImpl.class).isSuccess());
        CallbackResponseVo failed = run(log("invoice", unknown.getPkValue(), "CQOMS", null), CqomsCallBackServiceImpl.class);
        // errorCallBack is called directly, outside the factory, with the invoice object and the
        // error text.
        CqomsCallBackServiceImpl cqoms = new CqomsCallBackServiceImpl();
        CallbackResponseVo recorded = cqoms.errorCallBack("INVOICE_OPEN", known, "开票失败");
        CallbackResponseVo errorFailed = cqoms.errorCallBack("INVOICE_OPEN", unknown, "开票失败");

        assertEquals("INVOICE_OPEN", sent.get(0).get("interfaceCode"));
        assertFalse(failed.isSuccess());
        assertEquals("订单CQ-9", failed.getMessage());
        assertTrue(recorded.isSuccess());
        // On the error path, the handler's message ends up in the response data rather than in the
        // message.
        assertEquals("已记录:开票失败", recorded.getData());
        assertFalse(errorFailed.isSuccess());
    }

    @Test
    void projectCloudGoesToPmgtOrRepcWithTheRelatedBills() {
        List<String> apps = new ArrayList<>();
        for (String app : new String[]{"pmgt/pmct/ContractService", "repc/renpcon/IRenpInvoiceService"}) {
            String[] a = app.split("/");
            // The same handler is registered under pmgt/pmct and repc/renpcon. It replies 1001
            // when BillInfos is empty and 0000 otherwise, always with the message 无合同.
            DispatchServiceHelper.register(a[0], a[1], a[2], "updateContractInvoiceInfo", p -> {
                JSONObject param = (JSONObject) p[0];
                apps.add(a[1]);
                sent.add(param);
                JSONObject reply = new JSONObject();
                reply.put("errorcode", param.getJSONArray("BillInfos").isEmpty() ? "1001" : "0000");
                reply.put("errormsg", "无合同");
                return reply;
            });
        }
        DynamicObject pmgt = invoice("systemsource", "PMGT_BILL");
        relate(Fixture.save("sim_original_bill", "billno", "PM-1", "contractno", "HT-1", "systemsource", "PMGT_BILL"), pmgt);
        relate(Fixture.save("sim_original_bill", "billno", "PM-2", "contractno", "HT-2", "systemsource", "PMGT_BILL"), pmgt);
        // No bill is related to the REPC invoice, so BillInfos is empty and the 1001 reply gives a
        // failure carrying 无合同.
        DynamicObject repc = invoice("systemsource", "REPC_BILL");

        CallbackResponseVo ok = run(log("invoice", pmgt.getPkValue(), "PMGT_BILL", null), ProjectCloudCallBackServiceImpl.class);
        CallbackResponseVo failed = run(log("invoice", repc.getPkValue(), "REPC_BILL", null), ProjectCloudCallBackServiceImpl.class);

        assertTrue(ok.isSuccess(), ok.getMessage());
        // The PMGT_BILL invoice goes to pmct and the REPC_BILL one to renpcon, in the order they
        // were run.
        assertEquals(Arrays.asList("pmct", "renpcon"), apps);
        // Both related bills appear in BillInfos, and the second one carries contract HT-2.
        assertEquals("HT-2", sent.get(0).getJSONArray("BillInfos").getJSONObject(1).getString("contractno"));
        assertEquals(pmgt.getString("invoiceno"), sent.get(0).getJSONObject("invoiceData").getString("invoiceno"));
        assertFalse(failed.isSuccess());
        assertEquals("无合同", failed.getMessage());
    }

    @Test
    void unknownInvoiceEndsAndCancelBeforeOpenIsRefused() {
        // Pk 999999 matches no saved invoice, so the run ends with a MsgException with code 0000
        // instead of returning a failed response.
        CallbackLogVo missing = log("invoice", 999999L, "CQOMS", null);
        MsgException end = assertThrows(MsgException.class, () -> run(missing, CqomsCallBackServiceImpl.class));
        assertEquals("0000", end.getErrorCode());

        DynamicObject inv = invoice();
        CallbackLogVo cancel = log("invoice", inv.getPkValue(), "CQOMS", "http://cb");
        cancel.setBusinessType("INVOICE_CANCEL");
        cancel.setInvoiceNo(inv.getString("invoiceno"));
        IInvoiceCallBackService service = new CqomsCallBackServiceImpl();
        // With no open callback logged for the invoice, the cancel is refused with code 9999.
        assertEquals("9999", assertThrows(MsgException.class, () -> service.getInvoiceForCallBack(cancel)).getErrorCode());
        // An open callback record for the same invoice and URL with status "1" still refuses the
        // cancel, now with a message naming the invoice number.
        DynamicObject open = Fixture.save("invsm_callback_log", "business_fid", inv.getPkValue(),
                "business_type", "INVOICE_OPEN", "callback_url", "http://cb", "callback_status", "1");
        MsgException notPushed = assertThrows(MsgException.class, () -> service.getInvoiceForCallBack(cancel));
        assertTrue(notPushed.getErrorMsg().contains(inv.getString("invoiceno")), notPushed.getErrorMsg());
        // Changing that record's status to "0" lets the cancel through, and it returns the
        // invoice.
        open.set("callback_status", "0");
        SaveServiceHelper.save(new DynamicObject[]{open});
        assertEquals(inv.getPkValue(), service.getInvoiceForCallBack(cancel).getPkValue());
    }
}
