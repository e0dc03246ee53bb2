// Stand-in for Kochava's tracking server (control.kochava.com), which can't be had here: an HTTPS
// server on loopback that keeps the events the tracker posts, and answers each with the number of
// events it holds for that device. Its certificate is made for this machine when the first server
// starts (with the JDK's keytool), and this JVM is set to trust it, so the tracker's HTTPS posts
// reach it; the tracker's code checks nothing less than it does.
package com.kochava.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class KochavaServer implements HttpHandler {
    private static final char[] PASSWORD = "kochava-stand-in".toCharArray();
    private static SSLContext ssl;

    private final HttpsServer https;
    private final List<JSONObject> events = new ArrayList<>();

    private KochavaServer(int port) throws Exception {
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl()));
        https.createContext("/", this);
        https.start();
    }

    /** A server listening on the port (0: any free one). */
    public static KochavaServer start(int port) throws Exception {
        return new KochavaServer(port);
    }

    public int port() {
        return https.getAddress().getPort();
    }

    /** The events received so far, oldest first. */
    public List<JSONObject> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /** The events once there are at least count of them, or after 20 s those there are. */
    public List<JSONObject> awaitEvents(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        synchronized (events) {
            while (events.size() < count && System.currentTimeMillis() < end) {
                events.wait(100);
            }
            return new ArrayList<>(events);
        }
    }

    public void stop() {
        https.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body = read(exchange.getRequestBody());
        String answer;
        int status = 200;
        try {
            JSONObject event = new JSONObject(body);
            String device = event.optString("kochava_device_id");
            int held = 0;
            synchronized (events) {
                events.add(event);
                events.notifyAll();
                for (JSONObject kept : events) {
                    held += device.equals(kept.optString("kochava_device_id")) ? 1 : 0;
                }
            }
            answer = new JSONObject().put("success", "1").put("kochava_device_id", device).put("events", held).toString();
            System.out.println("  kochava server got: " + body);
        } catch (JSONException e) {
            status = 400;
            answer = "{\"success\":\"0\",\"error\":" + JSONObject.quote(e.getMessage()) + "}";
        }
        byte[] reply = answer.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    /** The certificate for localhost, made once, and this JVM's trust in it. */
    private static synchronized SSLContext ssl() throws Exception {
        if (ssl == null) {
            File store = File.createTempFile("kochava-server", ".p12");
            store.delete();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", new String(PASSWORD),
                    "-alias", "server", "-keyalg", "RSA", "-validity", "2", "-dname", "CN=localhost",
                    "-ext", "SAN=dns:localhost,ip:127.0.0.1").redirectErrorStream(true).start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool could not make the certificate");
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, PASSWORD);
            }
            store.delete();
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, PASSWORD);
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(keys);
            ssl = SSLContext.getInstance("TLS");
            ssl.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        }
        return ssl;
    }
}
