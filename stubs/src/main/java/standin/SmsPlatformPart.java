/*
 * Stand-in for the SMS platform (/sms). It knows its clients (client id and secret, added by a test or the example)
 * and keeps the signatures and content modules they create, answering JSON {errcode, description_cn, data}:
 * POST /sms/signature (form, header X-Api-ClientID) creates a signature and gives a new sid, or errcode 5306 when the
 * signature text is already held; POST /sms/module creates a content module for a signature of that client and gives
 * a new mid; GET /sms/signature and /sms/module (query client_id, client_secret) list the client's signatures or
 * modules with their review state (0 auditing, 1 approved, 2 failed, with the reviewer's description), which a test
 * or the example sets as the platform's reviewers would.
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SmsPlatformPart implements HttpHandler {

    private final Map<String, String> clients = new HashMap<>();
    private final Map<Long, JSONObject> signatures = new LinkedHashMap<>();
    private final Map<Long, JSONObject> modules = new LinkedHashMap<>();
    private long lastId = 1000;

    public synchronized void addClient(String clientId, String clientSecret) {
        clients.put(clientId, clientSecret);
    }

    /** 平台持有的签名或内容模板（按sid/mid），没有时为null。 */
    public synchronized JSONObject held(long id) {
        JSONObject item = signatures.containsKey(id) ? signatures.get(id) : modules.get(id);
        return item == null ? null : (JSONObject) item.clone();
    }

    /** 平台审核人员给出审核结果：state 1通过、2不通过，description为审核意见。 */
    public synchronized void review(long id, int state, String description) {
        JSONObject item = signatures.containsKey(id) ? signatures.get(id) : modules.get(id);
        item.put("state", state);
        item.put("description", description);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean signature = path.endsWith("/signature");
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        JSONObject answer;
        if (!signature && !path.endsWith("/module")) {
            answer = answer(40004, "接口不存在:" + path, null);
        } else if ("GET".equals(exchange.getRequestMethod())) {
            String clientId = query.get("client_id");
            String secret = clientId == null ? null : clients.get(clientId);
            answer = secret == null || !secret.equals(query.get("client_secret"))
                    ? answer(40001, "client_id或client_secret错误", null)
                    : list(signature ? signatures : modules, clientId);
        } else {
            String clientId = exchange.getRequestHeaders().getFirst("X-Api-ClientID");
            Map<String, String> form = parse(StandInServer.readBody(exchange));
            if (!clients.containsKey(clientId)) {
                answer = answer(40001, "X-Api-ClientID无效", null);
            } else if (signature) {
                answer = createSignature(clientId, form);
            } else {
                answer = createModule(clientId, form);
            }
        }
        StandInServer.replyJson(exchange, answer.toJSONString());
    }

    private JSONObject createSignature(String clientId, Map<String, String> form) {
        String text = form.get("signature");
        if (isBlank(text) || isBlank(form.get("sms_dev_id")) || isBlank(form.get("sms_project_id"))
                || isBlank(form.get("sms_user_id"))) {
            return answer(40002, "缺少参数", null);
        }
        for (JSONObject held : signatures.values()) {
            if (text.equals(held.getString("signature"))) {
                return answer(5306, "签名重复", null);
            }
        }
        JSONObject item = new JSONObject();
        item.put("sid", ++lastId);
        item.put("signature", text);
        item.put("approve", form.get("approve"));
        item.put("client_id", clientId);
        item.put("state", 0);
        signatures.put(lastId, item);
        JSONObject data = new JSONObject();
        data.put("sid", lastId);
        return answer(0, "成功", data);
    }

    private JSONObject createModule(String clientId, Map<String, String> form) {
        Long sid = form.get("sign_id") == null || !form.get("sign_id").matches("\\d+") ? null
                : Long.valueOf(form.get("sign_id"));
        JSONObject sign = sid == null ? null : signatures.get(sid);
        if (sign == null || !clientId.equals(sign.getString("client_id"))) {
            return answer(5307, "签名不存在:" + form.get("sign_id"), null);
        }
        if (isBlank(form.get("content")) || !clientId.equals(form.get("app_id"))) {
            return answer(40002, "缺少参数", null);
        }
        JSONObject item = new JSONObject();
        item.put("mid", ++lastId);
        item.put("sign_id", sid);
        item.put("name", form.get("name"));
        item.put("content", form.get("content"));
        item.put("client_id", clientId);
        item.put("state", 0);
        modules.put(lastId, item);
        JSONObject data = new JSONObject();
        data.put("mid", lastId);
        return answer(0, "成功", data);
    }

    private static JSONObject list(Map<Long, JSONObject> items, String clientId) {
        JSONArray data = new JSONArray();
        for (JSONObject item : items.values()) {
            if (clientId.equals(item.getString("client_id"))) {
                data.add(item.clone());
            }
        }
        return answer(0, "成功", data);
    }

    private static JSONObject answer(int errcode, String description, Object data) {
        JSONObject answer = new JSONObject();
        answer.put("errcode", errcode);
        answer.put("description_cn", description);
        answer.put("data", data);
        return answer;
    }

    private static Map<String, String> parse(String encoded) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return values;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
