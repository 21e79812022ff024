/* Stand-in for the app-site server: dfgameinfo.php serves the JSON stored for an app id (or "null"),
   submit.php keeps the feedback text it gets. Runs on 127.0.0.1 on a free port. */
package appsite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppSiteServer {
    private final HttpServer server;
    private final Map<String, String> configs = new ConcurrentHashMap<>();
    /** Each request's query, decoded, in the order they came. */
    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
    /** Each submit.php request's "id: text". */
    public final List<String> submitted = new CopyOnWriteArrayList<>();

    public AppSiteServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/dfgameinfo.php", exchange -> {
            Map<String, String> query = query(exchange);
            String config = configs.get(String.valueOf(query.get("id")));
            reply(exchange, config == null ? "null" : config);
        });
        server.createContext("/submit.php", exchange -> {
            Map<String, String> query = query(exchange);
            submitted.add(query.get("id") + ": " + query.get("submittext"));
            reply(exchange, "ok");
        });
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void putConfig(String appId, String json) {
        configs.put(appId, json);
    }

    public void stop() {
        server.stop(0);
    }

    private Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        requests.add(query);
        return query;
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
