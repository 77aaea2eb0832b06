/*
 * Stand-in for the tax device component's long connection (/component/{tenant}{device number}): JSON {czlx, ...} in,
 * JSON {errcode, description, ...} out. It keeps the devices that are online (their blank invoice stock by kpzl) and
 * the invoices each device issued, and answers from them: nothing at all for a device that is not online; the stock
 * query (czlx "kccx") gives the total in zjls and data and the kinds in lists; the invoice query (czlx "5") gives
 * errcode 7011 with the checkcode and secret of an invoice the device holds, else the device's XML answer with
 * <returnmsg>.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ComponentPart implements HttpHandler {

    private final Map<String, Map<String, Integer>> stock = new HashMap<>();
    private final Map<String, JSONObject> invoices = new HashMap<>();

    /** 设备上线，并持有某种发票（kpzl）的空白库存。 */
    public synchronized void holdDevice(String tenant, String devNo, String kpzl, int blank) {
        stock.computeIfAbsent(tenant + devNo, k -> new LinkedHashMap<>()).merge(kpzl, blank, Integer::sum);
    }

    /** 设备开出的发票及其校验码、密文。 */
    public synchronized void holdInvoice(String tenant, String devNo, String kpzl, String fpdm, String fphm,
            String checkCode, String secret) {
        JSONObject invoice = new JSONObject();
        invoice.put("kpzl", kpzl);
        invoice.put("fpdm", fpdm);
        invoice.put("fphm", fphm);
        invoice.put("checkcode", checkCode);
        invoice.put("secret", secret);
        invoices.put(tenant + devNo + ":" + kpzl + fpdm + fphm, invoice);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String device = exchange.getRequestURI().getPath().substring("/component/".length());
        JSONObject request = JSON.parseObject(StandInServer.readBody(exchange));
        if (!stock.containsKey(device)) {
            StandInServer.replyJson(exchange, "");
            return;
        }
        JSONObject answer = new JSONObject();
        String czlx = request.getString("czlx");
        if ("kccx".equals(czlx)) {
            JSONArray lists = new JSONArray();
            int total = 0;
            for (Map.Entry<String, Integer> kind : stock.get(device).entrySet()) {
                JSONObject row = new JSONObject();
                row.put("kpzl", kind.getKey());
                row.put("kcsl", kind.getValue());
                lists.add(row);
                total += kind.getValue();
            }
            JSONObject data = new JSONObject();
            data.put("jqbh", request.getString("jqbh"));
            data.put("kcsl", total);
            answer.put("errcode", "0000");
            answer.put("description", "库存查询成功");
            answer.put("zjls", total);
            answer.put("data", data);
            answer.put("lists", lists);
        } else if ("5".equals(czlx)) {
            JSONObject sjd = request.getJSONObject("sjd");
            JSONObject invoice = invoices.get(device + ":" + sjd.getString("kpzl") + sjd.getString("fpdm")
                    + sjd.getString("fphm"));
            if (invoice == null) {
                answer.put("errcode", "7012");
                answer.put("description", "<?xml version=\"1.0\" encoding=\"gbk\"?><output><returncode>7012</returncode>"
                        + "<returnmsg>未查询到发票" + sjd.getString("fpdm") + sjd.getString("fphm") + "</returnmsg></output>");
            } else {
                answer.put("errcode", "7011");
                answer.put("description", "发票查询成功");
                answer.put("sjd", invoice);
            }
        } else {
            answer.put("errcode", "9001");
            answer.put("description", "不支持的操作类型:" + czlx);
        }
        StandInServer.replyJson(exchange, answer.toJSONString());
    }
}
