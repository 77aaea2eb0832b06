/*
 * Stand-in for the invoice cloud (发票云, api.piaozone.com), under /fpy. It knows the clients that its administrators
 * registered (client id, secret, encrypt key) and answers from them:
 * /base/oauth/token gives a new access token only when sign = MD5(client_id + client_secret + timestamp);
 * /m3/bill/{msgType}?access_token=..&encry_type=GCM takes only a token it gave and a body that decrypts with the
 * client's key (Base64 of a 12-byte IV + AES/GCM ciphertext with a 128-bit tag) to JSON, and answers that JSON as data;
 * /file/{name} serves the invoice files it holds (404 for others).
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class InvoiceCloudPart implements HttpHandler {

    private final Map<String, String[]> clients = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();

    /** 发票云管理员登记的客户端：client id、secret 与加密密钥。 */
    public synchronized void registerClient(String clientId, String clientSecret, String encryptKey) {
        clients.put(clientId, new String[]{clientSecret, encryptKey});
    }

    /** 发票云保存的发票文件，地址为 发票云地址 + /file/ + name。 */
    public synchronized void holdFile(String name, byte[] content) {
        files.put(name, content);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/fpy".length());
        if (path.startsWith("/file/")) {
            byte[] file = files.get(path.substring("/file/".length()));
            StandInServer.reply(exchange, file == null ? 404 : 200, "application/octet-stream",
                    file == null ? new byte[0] : file);
            return;
        }
        String body = StandInServer.readBody(exchange);
        JSONObject answer;
        if ("/base/oauth/token".equals(path)) {
            answer = token(JSON.parseObject(body));
        } else if (path.startsWith("/m3/bill/")) {
            answer = message(query(exchange.getRequestURI().getRawQuery()), body);
        } else {
            answer = answer("0004", "接口不存在:" + path);
        }
        StandInServer.replyJson(exchange, answer.toJSONString());
    }

    private JSONObject token(JSONObject request) {
        String clientId = request.getString("client_id");
        String[] client = clients.get(clientId);
        if (client == null) {
            return answer("1001", "client_id不存在:" + clientId);
        }
        if (!md5(clientId + client[0] + request.getString("timestamp")).equals(request.getString("sign"))) {
            return answer("1002", "签名错误，请检查client_secret");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, clientId);
        JSONObject answer = answer("0000", "成功");
        answer.put("access_token", token);
        return answer;
    }

    private JSONObject message(Map<String, String> query, String body) {
        String clientId = tokens.get(query.get("access_token"));
        if (clientId == null) {
            return answer("1003", "access_token无效");
        }
        if (!"GCM".equals(query.get("encry_type"))) {
            return answer("1004", "不支持的加密方式:" + query.get("encry_type"));
        }
        JSONObject request;
        try {
            byte[] data = Base64.getDecoder().decode(body.trim());
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(clients.get(clientId)[1].getBytes(StandardCharsets.UTF_8),
                    "AES"), new GCMParameterSpec(128, Arrays.copyOf(data, 12)));
            request = JSON.parseObject(new String(cipher.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return answer("1005", "报文解密失败");
        }
        JSONObject answer = answer("0000", "成功");
        answer.put("data", request);
        return answer;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int i = pair.indexOf('=');
            query.put(i < 0 ? pair : pair.substring(0, i), i < 0 ? "" : pair.substring(i + 1));
        }
        return query;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject answer(String errcode, String description) {
        JSONObject answer = new JSONObject();
        answer.put("errcode", errcode);
        answer.put("description", description);
        return answer;
    }
}
