/*
 * Stand-in for a business system's callback URL (/bizsystem/{system code}). It keeps every callback it receives and
 * answers from it: errcode "0000" when it takes the invoices, "1001" when an invoice of the same callback type was
 * already taken, "1000" when the body is not a callback it understands.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BusinessSystemPart implements HttpHandler {

    private final List<JSONObject> received = new ArrayList<>();
    private final Set<String> taken = new HashSet<>();

    public synchronized List<JSONObject> received() {
        return new ArrayList<>(received);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String code = exchange.getRequestURI().getPath().substring("/bizsystem/".length());
        JSONObject answer = new JSONObject();
        JSONObject body;
        try {
            body = JSON.parseObject(StandInServer.readBody(exchange));
        } catch (RuntimeException e) {
            body = null;
        }
        Object data = body == null ? null : body.get("data");
        if (data == null || !code.equals(body.getString("businessSystemCode"))) {
            answer.put("errcode", "1000");
            answer.put("description", "无法识别的回调报文");
            StandInServer.replyJson(exchange, answer.toJSONString());
            return;
        }
        received.add(body);
        JSONArray invoices = data instanceof JSONArray ? (JSONArray) data : new JSONArray();
        if (data instanceof JSONObject) {
            invoices.add(data);
        }
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < invoices.size(); i++) {
            JSONObject invoice = invoices.getJSONObject(i);
            String key = body.getString("interfaceCode") + ":" + invoice.getString("invoiceCode") + invoice.getString("invoiceNo");
            if (taken.contains(key)) {
                answer.put("errcode", "1001");
                answer.put("description", "发票" + invoice.getString("invoiceNo") + "已回调，请勿重复推送");
                StandInServer.replyJson(exchange, answer.toJSONString());
                return;
            }
            keys.add(key);
        }
        taken.addAll(keys);
        answer.put("errcode", "0000");
        answer.put("description", "接收成功" + invoices.size() + "张");
        StandInServer.replyJson(exchange, answer.toJSONString());
    }
}
