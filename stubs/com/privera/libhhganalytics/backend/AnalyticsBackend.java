// Stand-in for the maker's analytics backend (Helios), which can't be had here. It listens on
// loopback, keeps each event that com.privera.libhhganalytics posts to "events" (with the app id
// and device of its request) and lists them back on GET "events".
package com.privera.libhhganalytics.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class AnalyticsBackend implements HttpHandler {
    private final HttpServer server;
    private final JSONArray events = new JSONArray();

    private AnalyticsBackend(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/events", this);
        server.start();
    }

    /** Starts a backend on the port (0: any free port). */
    public static AnalyticsBackend start(int port) {
        return new AnalyticsBackend(port);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The events received so far, oldest first. */
    public synchronized JSONArray events() throws JSONException {
        return new JSONArray(events.toString());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String answer;
        try {
            if (exchange.getRequestMethod().equals("POST")) {
                answer = keep(new JSONObject(read(exchange.getRequestBody())));
            } else {
                answer = events().toString();
            }
        } catch (JSONException e) {
            code = 400;
            answer = "{\"error\":\"" + e.getMessage().replace('"', '\'') + "\"}";
        }
        if (answer == null) {
            code = 401;
            answer = "{\"error\":\"app id and api key required\"}";
        }
        byte[] bytes = answer.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private synchronized String keep(JSONObject request) throws JSONException {
        String appId = request.optString("appId");
        if (appId.isEmpty() || request.optString("apiKey").isEmpty()) {
            return null;
        }
        JSONArray sent = request.getJSONArray("events");
        for (int i = 0; i < sent.length(); i++) {
            JSONObject event = sent.getJSONObject(i);
            System.out.println("  analytics backend received: " + event);
            event.put("appId", appId);
            event.put("device", request.optJSONObject("device"));
            events.put(event);
        }
        return new JSONObject().put("received", sent.length()).put("kept", events.length()).toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
