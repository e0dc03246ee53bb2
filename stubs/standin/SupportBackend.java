// Stand-in for the support SDK's backend (the REST API of the install domain,
// GameConfig.helpshiftDomain): a small HTTP server on loopback that keeps the app's configuration
// and the users it is sent, and answers from them.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Routes: GET /config/ answers the app's configuration; PUT /profiles/ registers the user named by
 * "uid" (and "email") once and answers its profile. Every request must carry the app's
 * credentials (401 otherwise). With the configuration's "requireAuthToken" set to "true", a user
 * without a "user_auth_token" is refused (403, "auth-token-not-provided").
 */
public class SupportBackend implements HttpHandler {
    /** The app's configuration, as the dashboard sets it. */
    public final Map<String, String> config = new ConcurrentHashMap<>();
    /** The users' profiles, by identifier. */
    public final Map<String, JSONObject> profiles = new ConcurrentHashMap<>();

    private final HttpServer server;

    private SupportBackend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Listens on the port (0: any free one). */
    public static SupportBackend start(int port) throws IOException {
        return new SupportBackend(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String query = method.equals("GET") ? exchange.getRequestURI().getRawQuery() : read(exchange.getRequestBody());
            Map<String, String> params = parse(query);
            String route = method + " " + exchange.getRequestURI().getPath();
            if (exchange.getRequestHeaders().getFirst("Authorization") == null) {
                answer(exchange, 401, new JSONObject().put("error", "missing-credentials"));
            } else if (route.equals("GET /config/")) {
                answer(exchange, 200, new JSONObject(config));
            } else if (route.equals("PUT /profiles/")) {
                putProfile(exchange, params);
            } else {
                answer(exchange, 404, new JSONObject().put("error", "no-route"));
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private void putProfile(HttpExchange exchange, Map<String, String> params) throws Exception {
        String uid = params.get("uid");
        if (uid == null) {
            answer(exchange, 400, new JSONObject().put("error", "missing-uid"));
            return;
        }
        if ("true".equals(config.get("requireAuthToken")) && params.get("user_auth_token") == null) {
            answer(exchange, 403, new JSONObject().put("error", "auth-token-not-provided"));
            return;
        }
        JSONObject profile;
        synchronized (profiles) {
            profile = profiles.get(uid);
            if (profile == null) {
                profile = new JSONObject().put("id", "profile-" + (profiles.size() + 1)).put("identifier", uid);
                profiles.put(uid, profile);
            }
            if (params.get("email") != null) {
                profile.put("email", params.get("email"));
            }
        }
        answer(exchange, 200, profile);
    }

    private static void answer(HttpExchange exchange, int status, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
