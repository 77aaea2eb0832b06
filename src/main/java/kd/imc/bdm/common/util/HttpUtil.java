/*
 * Sends HTTP requests with Apache HttpClient and returns the response body as UTF-8 text. The
 * public methods build an HttpPost or HttpGet; jsonPost and addHeaders fill in the config, headers
 * and body. execute runs the request on a new client each call and closes the client and response
 * afterwards. A status outside 200–299 becomes an HttpResponseException. The JSON methods pass
 * that IOException up, while doPostForm and doGet go through executeOrThrow, which logs it and
 * wraps it in a KDBizException.
 */
package kd.imc.bdm.common.util;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * HTTP请求工具（Apache HttpClient，统一UTF-8）
 */
public class HttpUtil {

    private static final Log LOGGER = LogFactory.getLog(HttpUtil.class);

    /**
     * POST JSON，指定连接与读取超时（毫秒）
     */
    public static String doPostJson(String url, Map<String, String> headers, String json, int connectTimeout,
            int readTimeout) throws IOException {
        // connectTimeout also limits the wait for a pooled connection, and readTimeout is the
        // socket timeout between data packets. Both are in milliseconds; in HttpClient, 0 means no
        // limit.
        RequestConfig config = RequestConfig.custom().setConnectTimeout(connectTimeout)
                .setConnectionRequestTimeout(connectTimeout).setSocketTimeout(readTimeout).build();
        return execute(jsonPost(url, headers, json, config));
    }

    /**
     * POST JSON，可经代理（host:port，为空则直连）
     */
    public static String doPostJson(String url, String proxy, Map<String, String> headers, String body)
            throws IOException {
        // This variant sets no timeouts, so the request uses HttpClient defaults.
        RequestConfig.Builder builder = RequestConfig.custom();
        if (StringUtils.isNotBlank(proxy)) {
            // Example: "proxy:8080" gives host proxy and port 8080; "proxy" with no colon uses the
            // scheme's default port. Text after a second colon is ignored, and a non-numeric port
            // throws NumberFormatException.
            String[] hostAndPort = proxy.trim().split(":");
            builder.setProxy(hostAndPort.length >= 2 ? new HttpHost(hostAndPort[0], Integer.parseInt(hostAndPort[1]))
                    : new HttpHost(hostAndPort[0]));
        }
        return execute(jsonPost(url, headers, body, builder.build()));
    }

    /**
     * POST表单，失败时抛出KDBizException
     */
    public static String doPostForm(String url, List<NameValuePair> params, Map<String, String> headers) {
        // No RequestConfig is set, so defaults apply. The form entity encodes the parameters as
        // UTF-8.
        HttpPost post = new HttpPost(url);
        addHeaders(post, headers);
        post.setEntity(new UrlEncodedFormEntity(params, StandardCharsets.UTF_8));
        return executeOrThrow(post);
    }

    /**
     * GET请求，参数拼接到url，失败时抛出KDBizException
     */
    public static String doGet(String url, Map<String, String> params) {
        HttpGet get;
        try {
            // The base url may already carry a query; addParameter appends to it, and the builder
            // encodes the values as UTF-8.
            URIBuilder builder = new URIBuilder(url);
            builder.setCharset(StandardCharsets.UTF_8);
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    builder.addParameter(entry.getKey(), entry.getValue());
                }
            }
            get = new HttpGet(builder.build());
        } catch (URISyntaxException e) {
            throw new KDBizException(String.format(ResManager.loadKDString("请求地址有误：%s", "HttpUtil_0",
                    "imc-bdm-common", new Object[0]), url));
        }
        return executeOrThrow(get);
    }

    /**
     * 取目标地址配置的代理（host:port），未配置返回空串
     */
    public static String getProxy(String host, int port) {
        // Looks up the "proxy_config" group with the key "host:port"; for example, host api.x and
        // port 443 look up "api.x:443". An empty result makes doPostJson connect directly.
        String proxy = ImcConfigUtil.getValue("proxy_config", host + ":" + port);
        return proxy == null ? "" : proxy;
    }

    private static HttpPost jsonPost(String url, Map<String, String> headers, String json, RequestConfig config) {
        HttpPost post = new HttpPost(url);
        post.setConfig(config);
        addHeaders(post, headers);
        // A null body is sent as an empty entity; the content type is application/json with UTF-8.
        post.setEntity(new StringEntity(json == null ? "" : json, ContentType.APPLICATION_JSON));
        return post;
    }

    private static void addHeaders(HttpRequestBase request, Map<String, String> headers) {
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // setHeader replaces any earlier header with the same name; a null map adds none.
                request.setHeader(header.getKey(), header.getValue());
            }
        }
    }

    private static String executeOrThrow(HttpRequestBase request) {
        try {
            return execute(request);
        } catch (IOException e) {
            // The URI is logged, then the error is rethrown as a localized business exception that
            // carries the exception message.
            LOGGER.error("http request error: " + request.getURI(), e);
            throw new KDBizException(String.format(ResManager.loadKDString("请求%1$s失败：%2$s", "HttpUtil_1",
                    "imc-bdm-common", new Object[0]), request.getURI(), e.getMessage()));
        }
    }

    private static String execute(HttpRequestBase request) throws IOException {
        // A new default client on each call means connections are not reused across calls.
        // try-with-resources closes the response and then the client, even when the status check
        // throws.
        try (CloseableHttpClient client = HttpClients.createDefault();
                CloseableHttpResponse response = client.execute(request)) {
            HttpEntity entity = response.getEntity();
            // The body is read before the status check, so the error exception can carry it; a
            // response with no entity gives empty text.
            String body = entity == null ? "" : EntityUtils.toString(entity, StandardCharsets.UTF_8);
            int status = response.getStatusLine().getStatusCode();
            // Example: 204 passes and returns an empty body, while 404 or 500 throw.
            if (status < 200 || status >= 300) {
                throw new HttpResponseException(status, body);
            }
            return body;
        }
    }
}
