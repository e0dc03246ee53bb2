// Stand-in for the ad-tracking SDK's backend (the server at GameConfig.dralatecUrl), which can't be
// had here. It listens on loopback and keeps what it is sent: a POST stores its body under the
// path and answers with how many bodies that path holds; a GET answers the last body stored under
// the path, or 404 when there is none.
package com.dralatec.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TracebackBackend implements HttpHandler {

    private final Map<String, List<String>> received = new HashMap<>();
    private HttpServer server;

    /** Starts on the port (0 picks a free one) and answers until stopped. */
    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public synchronized int port() {
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        server.stop(0);
    }

    /** The bodies posted to the path, oldest first. */
    public synchronized List<String> received(String path) {
        List<String> bodies = received.get(path);
        return bodies == null ? new ArrayList<String>() : new ArrayList<>(bodies);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status;
        String answer;
        synchronized (this) {
            List<String> bodies = received.get(path);
            if ("POST".equals(exchange.getRequestMethod())) {
                if (bodies == null) {
                    bodies = new ArrayList<>();
                    received.put(path, bodies);
                }
                bodies.add(read(exchange.getRequestBody()));
                status = 200;
                answer = "{\"received\":" + bodies.size() + "}";
            } else if (bodies != null) {
                status = 200;
                answer = bodies.get(bodies.size() - 1);
            } else {
                status = 404;
                answer = "{\"error\":\"nothing at " + path + "\"}";
            }
        }
        byte[] bytes = answer.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
