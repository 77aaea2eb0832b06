/*
 * Stand-in for the tax-control cloud's message endpoint (/ismc): JSON {msgId, msgType, reqData} in, JSON
 * {errorCode, errorMsg, respData} out. It keeps the enterprises it issued a CA to and the invoices it holds (a test or
 * the example hands it the invoices its devices issued), and answers from them:
 * CaCreate needs eName, taxNo and legalPersonName; CaUpdate needs the taxNo of an issued CA; RepairInvoice and
 * SimDownloadPdf answer "3333" for an invoice it does not hold; SimDownloadPdf gives the file in Base64, or "3" for
 * a paper invoice that has no file.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TaxCloudPart implements HttpHandler {

    private final Set<String> caIssued = new HashSet<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> orderNoByInvoice = new HashMap<>();
    private final List<String> repaired = new ArrayList<>();

    /** 税控设备开出的发票：流水号、发票代码号码，及其版式文件（纸质发票为null）。 */
    public synchronized void holdInvoice(String orderNo, String invoiceCode, String invoiceNo, byte[] file) {
        files.put(orderNo, file);
        orderNoByInvoice.put(invoiceCode + invoiceNo, orderNo);
    }

    public synchronized List<String> repaired() {
        return new ArrayList<>(repaired);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        JSONObject request = JSON.parseObject(StandInServer.readBody(exchange));
        String msgType = request.getString("msgType");
        Object data = request.get("reqData");
        JSONObject answer;
        if ("CaCreate".equals(msgType) || "CaUpdate".equals(msgType)) {
            answer = ca(msgType, (JSONObject) data);
        } else if ("RepairInvoice".equals(msgType) || "SimDownloadPdf".equals(msgType)) {
            answer = invoices(msgType, (JSONArray) data);
        } else {
            answer = answer("0003", "消息类型错误:" + msgType, null);
        }
        StandInServer.replyJson(exchange, answer.toJSONString());
    }

    private JSONObject ca(String msgType, JSONObject data) {
        String taxNo = data.getString("taxNo");
        for (String key : "CaCreate".equals(msgType) ? new String[]{"taxNo", "eName", "legalPersonName"} : new String[]{"taxNo"}) {
            if (isBlank(data.getString(key))) {
                return answer("0001", "参数为空:" + key, null);
            }
        }
        if ("CaUpdate".equals(msgType) && !caIssued.contains(taxNo)) {
            return answer("0999", "该企业未申请CA:" + taxNo, null);
        }
        caIssued.add(taxNo);
        return answer("0000", "成功", taxNo);
    }

    private JSONObject invoices(String msgType, JSONArray data) {
        String respData = null;
        for (int i = 0; i < data.size(); i++) {
            JSONObject invoice = data.getJSONObject(i);
            String orderNo = invoice.getString("orderno");
            if (!files.containsKey(orderNo)) {
                orderNo = orderNoByInvoice.get(invoice.getString("invoicecode") + invoice.getString("invoiceno"));
            }
            if (orderNo == null) {
                return answer("3333", "该发票在税控系统云不存在", null);
            }
            if ("RepairInvoice".equals(msgType)) {
                repaired.add(orderNo);
            } else {
                byte[] file = files.get(orderNo);
                respData = file == null ? "3" : Base64.getEncoder().encodeToString(file);
            }
        }
        return answer("0000", "成功", respData);
    }

    private static JSONObject answer(String errorCode, String errorMsg, String respData) {
        JSONObject answer = new JSONObject();
        answer.put("errorCode", errorCode);
        answer.put("errorMsg", errorMsg);
        answer.put("respData", respData);
        return answer;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
