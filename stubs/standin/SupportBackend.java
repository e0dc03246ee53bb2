// Stand-in for the support SDK's backend (the REST API of the install domain,
// GameConfig.helpshiftDomain): a small HTTP server on loopback that keeps the app's configuration
// and the users it is sent, and answers from them.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Routes: GET /config/ answers the app's configuration; PUT /profiles/ registers the user named by
 * "uid" (and "email") once and answers its profile. The campaign side, for the user "uid": GET
 * /campaigns/ answers the campaigns (less those the user dismissed); PUT /events/ keeps the events
 * of "events" (a JSON array) and answers their ids; PUT /properties/ keeps the user's properties of
 * "properties" (a JSON object) and answers their names; PUT /items/ adds the "items" (a JSON array)
 * under "key" and answers all the key holds. Every request must carry the app's
 * credentials (401 otherwise). With the configuration's "requireAuthToken" set to "true", a user
 * without a "user_auth_token" is refused (403, "auth-token-not-provided").
 */
public class SupportBackend implements HttpHandler {
    /** The app's configuration, as the dashboard sets it. */
    public final Map<String, String> config = new ConcurrentHashMap<>();
    /** The users' profiles, by identifier. */
    public final Map<String, JSONObject> profiles = new ConcurrentHashMap<>();
    /** The campaigns (title, body), by id, as the dashboard sets them. */
    public final Map<String, JSONObject> campaigns = new ConcurrentHashMap<>();
    /** The analytics events (with the "uid" that sent them), by id. */
    public final Map<String, JSONObject> events = new ConcurrentHashMap<>();
    /** The users' properties, and their keyed items, by user identifier. */
    public final Map<String, JSONObject> properties = new ConcurrentHashMap<>();
    public final Map<String, JSONObject> items = new ConcurrentHashMap<>();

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
            } else if (route.equals("GET /campaigns/")) {
                answer(exchange, 200, campaignsOf(params.get("uid")));
            } else if (route.equals("PUT /events/")) {
                answer(exchange, 200, putEvents(new JSONArray(params.get("events")), params.get("uid")));
            } else if (route.equals("PUT /properties/")) {
                JSONObject sent = new JSONObject(params.get("properties"));
                putAll(userObject(properties, params.get("uid")), sent);
                answer(exchange, 200, sent.names() == null ? new JSONArray() : sent.names());
            } else if (route.equals("PUT /items/")) {
                answer(exchange, 200, putItems(params.get("uid"), params.get("key"), new JSONArray(params.get("items"))));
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

    private JSONArray campaignsOf(String uid) throws Exception {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, JSONObject> campaign : new TreeMap<>(campaigns).entrySet()) {
            boolean dismissed = false;
            for (JSONObject event : events.values()) {
                dismissed |= event.optString("campaign_id").equals(campaign.getKey())
                        && event.optString("type").equals("DISMISSED") && event.optString("uid").equals(uid);
            }
            if (!dismissed) {
                list.put(new JSONObject(campaign.getValue().toString()).put("id", campaign.getKey()));
            }
        }
        return list;
    }

    private JSONArray putEvents(JSONArray sent, String uid) throws Exception {
        JSONArray ids = new JSONArray();
        for (int i = 0; i < sent.length(); i++) {
            JSONObject event = sent.getJSONObject(i).put("uid", uid);
            events.put(event.getString("id"), event);
            ids.put(event.getString("id"));
        }
        return ids;
    }

    private JSONArray putItems(String uid, String key, JSONArray sent) throws Exception {
        JSONObject user = userObject(items, uid);
        synchronized (user) {
            JSONArray kept = user.optJSONArray(key);
            if (kept == null) {
                kept = new JSONArray();
                user.put(key, kept);
            }
            for (int i = 0; i < sent.length(); i++) {
                kept.put(sent.get(i));
            }
            return new JSONArray(kept.toString());
        }
    }

    private static JSONObject userObject(Map<String, JSONObject> byUser, String uid) {
        synchronized (byUser) {
            if (!byUser.containsKey(uid)) {
                byUser.put(uid, new JSONObject());
            }
            return byUser.get(uid);
        }
    }

    private static void putAll(JSONObject into, JSONObject from) throws Exception {
        synchronized (into) {
            for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
                String key = keys.next();
                into.put(key, from.get(key));
            }
        }
    }

    private static void answer(HttpExchange exchange, int status, Object body) throws IOException {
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
