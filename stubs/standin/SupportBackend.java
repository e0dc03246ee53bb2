// Stand-in for the support SDK's backend (the REST API of the install domain,
// GameConfig.helpshiftDomain, and its live-update web socket): a small HTTP server on loopback
// that keeps the app's configuration, its FAQs, the users, their conversations and messages it is
// sent, and answers from them; a web-socket server (Java-WebSocket) on another loopback port pushes
// each change of a conversation to its user's sockets.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URI;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Routes: GET /config/ answers the app's configuration; PUT /profiles/ registers the user named by
 * "uid" (and "email") once and answers its profile. The campaign side, for the user "uid": GET
 * /campaigns/ answers the campaigns (less those the user dismissed); PUT /events/ keeps the events
 * of "events" (a JSON array) and answers their ids; PUT /properties/ keeps the user's properties of
 * "properties" (a JSON object) and answers their names; PUT /items/ adds the "items" (a JSON array)
 * under "key" and answers all the key holds. GET /faqs/ answers the FAQ sections. Every request must carry the app's
 * credentials (401 otherwise). With the configuration's "requireAuthToken" set to "true", a user
 * without a "user_auth_token" is refused (403, "auth-token-not-provided").
 * <p>
 * Conversations (of the user "uid"; a conversation's path is /issues/ID/, or /preissues/ID/ by its
 * pre-issue id): POST /preissues/ starts a pre-issue; POST /issues/ starts an issue with the
 * user's first "message" (keeping "name", "email" and "meta"); GET /conversations/history/
 * answers the newest page ("historyPageSize") of those created before "cursor", with the cursor of
 * the next page while older ones remain; GET PATH answers one conversation; POST PATHmessages/
 * keeps the user's message ("type", "body", "refers": the message it answers, and a "file" in
 * Base64 named "file_name", kept in attachments) and answers it; the first one makes a pre-issue
 * an issue; an archived conversation answers 410. PUT /preissues/ID/ keeps the "state"; POST
 * PATHupdates/ keeps the change ("key", "type", "value") under "updates"; a "resolution" of
 * "accepted" resolves the conversation, any other reopens it. GET
 * /live-update/token/ answers the socket's "url" and a "token" for the user.
 * <p>
 * The socket (URL?token=T&issue=ID) pushes {"type": "update"|"issue"|"message_state", ...} for the
 * user's conversations, only that issue's when one is named. Tests play support with
 * addConversation, addAgentMessage, addSupportMessage, setState and redact.
 */
public class SupportBackend implements HttpHandler {
    /** The app's configuration, as the dashboard sets it. */
    public final Map<String, String> config = new ConcurrentHashMap<>();
    /** The users' profiles, by identifier. */
    public final Map<String, JSONObject> profiles = new ConcurrentHashMap<>();
    /** The campaigns (title, body), by id, as the dashboard sets them. */
    public final Map<String, JSONObject> campaigns = new ConcurrentHashMap<>();
    /**
     * The FAQ sections, by publish id, as the dashboard sets them: a "title" and the questions of
     * "faqs" (each a "title" and its answer, "body").
     */
    public final Map<String, JSONObject> faqSections = new ConcurrentHashMap<>();
    /** The analytics events (with the "uid" that sent them), by id. */
    public final Map<String, JSONObject> events = new ConcurrentHashMap<>();
    /** The users' properties, and their keyed items, by user identifier. */
    public final Map<String, JSONObject> properties = new ConcurrentHashMap<>();
    public final Map<String, JSONObject> items = new ConcurrentHashMap<>();
    /** The conversations in order of creation, each with its "uid" and "messages". */
    public final List<JSONObject> conversations = new CopyOnWriteArrayList<>();
    /** The files of the messages, by their address. */
    public final Map<String, byte[]> attachments = new ConcurrentHashMap<>();
    public volatile int historyPageSize = 10;
    /** The backend's number for an archived conversation's state. */
    public static final int ARCHIVED = 6;

    private final HttpServer server;
    private final LiveUpdates sockets = new LiveUpdates();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final SimpleDateFormat timestamps = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
    private long lastTime;
    private int lastId;

    private SupportBackend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
        timestamps.setTimeZone(TimeZone.getTimeZone("UTC"));
        sockets.setReuseAddr(true);
        sockets.start();
        try {
            sockets.started.await();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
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
        try {
            sockets.stop();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        sockets.accepted.closeAll();
    }

    /** A new conversation of the user: an issue, or a pre-issue (with no issue id yet). */
    public synchronized JSONObject addConversation(String uid, boolean preissue) throws Exception {
        JSONObject conversation = new JSONObject().put("uid", uid).put("state", 1).put("created_at", now())
                .put("messages", new JSONArray());
        if (preissue) {
            conversation.put("type", "preissue").put("preissue_id", "pre-" + ++lastId);
        } else {
            conversation.put("type", "issue").put("id", "issue-" + ++lastId);
        }
        conversations.add(conversation);
        return conversation;
    }

    /** Adds the question and its answer to the section (made with the title when new). */
    public synchronized void addFaq(String section, String sectionTitle, String question, String answer) throws Exception {
        if (!faqSections.containsKey(section)) {
            faqSections.put(section, new JSONObject().put("title", sectionTitle).put("faqs", new JSONArray()));
        }
        faqSections.get(section).getJSONArray("faqs").put(new JSONObject().put("title", question).put("body", answer));
    }

    /** Adds the FAQs of a file: "section<TAB>section title<TAB>question<TAB>answer" a line. */
    public SupportBackend addFaqs(File file) throws Exception {
        for (String line : Files.readAllLines(file.toPath())) {
            String[] faq = line.split("\t");
            if (faq.length == 4 && !line.startsWith("#")) {
                addFaq(faq[0], faq[1], faq[2], faq[3]);
            }
        }
        return this;
    }

    /** Support writes in the conversation; its sockets hear of it. */
    public JSONObject addAgentMessage(JSONObject conversation, String body) throws Exception {
        return addSupportMessage(conversation, "ADMIN_TEXT", "Support", body, null);
    }

    /** A message of support's of the type, by the author (the bot's with its question's input). */
    public synchronized JSONObject addSupportMessage(JSONObject conversation, String type, String author, String body,
                                                    JSONObject input) throws Exception {
        JSONObject message = addMessage(conversation, type, body).put("author", author).putOpt("input", input);
        push(conversation, "update");
        return message;
    }

    public synchronized void setState(JSONObject conversation, int state) throws Exception {
        conversation.put("state", state).put("updated_at", now());
        push(conversation, "update");
    }

    /** Support withdraws the message. */
    public synchronized void redact(JSONObject conversation, JSONObject message) throws Exception {
        message.put("redacted", true);
        sockets.push(conversation, new JSONObject().put("type", "message_state")
                .put("message_type", message.getString("type")).put("refers", message.getString("id")).put("redacted", true));
    }

    /** Whether a live-update socket of the user is open here, so that the changes pushed reach it. */
    public boolean listening(String uid) {
        for (WebSocket socket : sockets.getConnections()) {
            String[] subscription = socket.getAttachment();
            if (socket.isOpen() && subscription != null && subscription[0].equals(uid)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject addMessage(JSONObject conversation, String type, String body) throws Exception {
        JSONObject message = new JSONObject().put("id", "message-" + ++lastId).put("type", type).put("body", body)
                .put("created_at", now());
        conversation.getJSONArray("messages").put(message);
        conversation.put("updated_at", message.getString("created_at"));
        return message;
    }

    private void push(JSONObject conversation, String type) throws Exception {
        sockets.push(conversation, new JSONObject().put("type", type).put("issue", conversation));
    }

    /** Now, as the backend writes times, later than any time given before. */
    private String now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return timestamps.format(new Date(lastTime));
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
            } else if (route.equals("GET /faqs/")) {
                answer(exchange, 200, faqs());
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
            } else if (route.equals("GET /live-update/token/")) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, String.valueOf(params.get("uid")));
                answer(exchange, 200, new JSONObject().put("token", token)
                        .put("url", "ws://localhost:" + sockets.getPort() + "/live"));
            } else if (route.equals("GET /conversations/history/")) {
                answer(exchange, 200, history(params.get("uid"), params.get("cursor")));
            } else if (route.equals("POST /preissues/") || route.equals("POST /issues/")) {
                answer(exchange, 200, newConversation(params));
            } else if (route.matches("\\w+ /(issues|preissues)/[^/]+/(messages/|updates/)?")) {
                conversation(exchange, route, params);
            } else {
                answer(exchange, 404, new JSONObject().put("error", "no-route"));
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /** The user's new pre-issue, or new issue with its first message (and "name", "email", "meta"). */
    private synchronized JSONObject newConversation(Map<String, String> params) throws Exception {
        JSONObject conversation = addConversation(params.get("uid"), !params.containsKey("message"));
        if (params.containsKey("message")) {
            addMessage(conversation, "USER_TEXT", params.get("message"));
            conversation.put("name", params.get("name")).putOpt("email", params.get("email"))
                    .putOpt("meta", params.containsKey("meta") ? new JSONObject(params.get("meta")) : null);
        }
        return conversation;
    }

    private synchronized JSONObject history(String uid, String cursor) throws Exception {
        List<JSONObject> older = new ArrayList<>();
        for (JSONObject conversation : conversations) {
            if (conversation.getString("uid").equals(uid)
                    && (cursor == null || conversation.getString("created_at").compareTo(cursor) < 0)) {
                older.add(0, conversation);
            }
        }
        List<JSONObject> page = older.subList(0, Math.min(historyPageSize, older.size()));
        JSONObject answer = new JSONObject().put("issues", new JSONArray(page));
        if (page.size() < older.size()) {
            answer.put("cursor", page.get(page.size() - 1).getString("created_at"));
        }
        return answer;
    }

    private synchronized void conversation(HttpExchange exchange, String route, Map<String, String> params) throws Exception {
        String[] parts = route.split("[ /]+");
        JSONObject conversation = null;
        for (JSONObject candidate : conversations) {
            if (candidate.getString("uid").equals(params.get("uid"))
                    && parts[2].equals(candidate.optString(parts[1].equals("issues") ? "id" : "preissue_id"))) {
                conversation = candidate;
            }
        }
        String action = parts[0] + " " + (parts.length > 3 ? parts[3] : "");
        if (conversation == null) {
            answer(exchange, 404, new JSONObject().put("error", "no-conversation"));
        } else if (action.equals("GET ")) {
            answer(exchange, 200, conversation);
        } else if (action.equals("PUT ") && params.containsKey("state")) {
            conversation.put("state", Integer.parseInt(params.get("state")));
            answer(exchange, 200, conversation);
        } else if (action.equals("POST updates")) {
            if (conversation.isNull("updates")) {
                conversation.put("updates", new JSONObject());
            }
            conversation.getJSONObject("updates").put(params.get("key"),
                    new JSONObject().put("type", params.get("type")).put("value", params.get("value")));
            if (params.get("key").equals("resolution")) {
                conversation.put("state", params.get("value").equals("accepted") ? 3 : 1);
            }
            answer(exchange, 200, conversation);
        } else if (action.equals("POST messages") && conversation.getInt("state") == ARCHIVED) {
            answer(exchange, 410, new JSONObject().put("error", "conversation-archived"));
        } else if (action.equals("POST messages")) {
            JSONObject message = addMessage(conversation, params.get("type"), params.get("body")).putOpt("refers", params.get("refers"));
            if (params.containsKey("file")) {
                String address = "/attachments/" + message.getString("id") + "/" + params.get("file_name");
                attachments.put(address, java.util.Base64.getDecoder().decode(params.get("file")));
                message.put("attachment", address);
            }
            if (conversation.getString("type").equals("preissue")) {
                conversation.put("type", "issue").put("id", "issue-" + ++lastId);
                push(conversation, "issue");
            }
            answer(exchange, 200, message);
        } else {
            answer(exchange, 404, new JSONObject().put("error", "no-route"));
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

    /** The sections in the order of their ids, each with its "id". */
    private synchronized JSONArray faqs() throws Exception {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, JSONObject> section : new TreeMap<>(faqSections).entrySet()) {
            list.put(new JSONObject(section.getValue().toString()).put("id", section.getKey()));
        }
        return list;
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

    /**
     * The live-update sockets: each is its token's user's (closed when the token is unknown).
     */
    class LiveUpdates extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);
        final AcceptedChannels accepted = new AcceptedChannels();

        LiveUpdates() {
            super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            setWebSocketFactory(accepted);
        }

        void push(JSONObject conversation, JSONObject event) {
            for (WebSocket socket : getConnections()) {
                String[] subscription = socket.getAttachment();
                if (subscription != null && subscription[0].equals(conversation.optString("uid"))
                        && (subscription[1].isEmpty() || subscription[1].equals(conversation.optString("id")))) {
                    try {
                        socket.send(event.toString());
                    } catch (WebsocketNotConnectedException e) {
                        // closing or closed meanwhile: its client hears no more
                    }
                }
            }
        }

        @Override
        public void onOpen(WebSocket socket, ClientHandshake handshake) {
            try {
                Map<String, String> query = parse(URI.create(handshake.getResourceDescriptor()).getRawQuery());
                String uid = tokens.get(String.valueOf(query.get("token")));
                if (uid == null) {
                    socket.close(1008, "unknown token");
                    return;
                }
                String issue = query.get("issue");
                socket.setAttachment(new String[]{uid, issue != null ? issue : ""});
            } catch (IOException e) {
                socket.close(1011, e.getMessage());
            }
        }

        @Override
        public void onClose(WebSocket socket, int code, String reason, boolean remote) {
        }

        @Override
        public void onMessage(WebSocket socket, String message) {
        }

        @Override
        public void onError(WebSocket socket, Exception e) {
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    }

    /**
     * The sockets the live-update server accepted: a stop closes them all, as the process of a
     * stopped server would, also those still shaking hands, which the server's own stop leaves open
     * and unanswered.
     */
    static class AcceptedChannels extends DefaultWebSocketServerFactory {
        final List<SocketChannel> channels = new CopyOnWriteArrayList<>();

        @Override
        public SocketChannel wrapChannel(SocketChannel channel, SelectionKey key) {
            channels.add(channel);
            return channel;
        }

        void closeAll() {
            for (SocketChannel channel : channels) {
                try {
                    channel.close();
                } catch (IOException e) {
                    // closed already
                }
            }
        }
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
