/*
 * Stand-in for the outside servers that the library talks to over HTTP and that can't be had here. One JDK HTTP
 * server on 127.0.0.1 and a free port; each outside server is one part under its own path. Tests and the example
 * start it and write its address into the settings.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class StandInServer {

    private final HttpServer server;
    private final BusinessSystemPart businessSystem = new BusinessSystemPart();
    private final TaxCloudPart taxCloud = new TaxCloudPart();
    private final SmsPlatformPart smsPlatform = new SmsPlatformPart();
    private final InvoiceCloudPart invoiceCloud = new InvoiceCloudPart();
    private final ComponentPart component = new ComponentPart();

    public StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/bizsystem/", businessSystem);
        server.createContext("/ismc", taxCloud);
        server.createContext("/sms/", smsPlatform);
        server.createContext("/fpy", invoiceCloud);
        server.createContext("/component/", component);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public BusinessSystemPart businessSystem() {
        return businessSystem;
    }

    public TaxCloudPart taxCloud() {
        return taxCloud;
    }

    public SmsPlatformPart smsPlatform() {
        return smsPlatform;
    }

    public InvoiceCloudPart invoiceCloud() {
        return invoiceCloud;
    }

    public ComponentPart component() {
        return component;
    }

    public void stop() {
        server.stop(0);
    }

    static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static void replyJson(HttpExchange exchange, String json) throws IOException {
        reply(exchange, 200, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }
}
