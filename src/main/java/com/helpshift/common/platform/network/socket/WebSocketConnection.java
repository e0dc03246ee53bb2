package com.helpshift.common.platform.network.socket;

import com.helpshift.common.StringUtils;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wraps one WebSocket and reports its events and failures to a single WebSocketConnectionListener,
 * passing this wrapper as the source.
 */
public class WebSocketConnection {

    private final WebSocket webSocket;
    private final WebSocketConnectionListener listener;

    WebSocketConnection(WebSocket webSocket, WebSocketConnectionListener listener) {
        this.webSocket = webSocket;
        this.listener = listener;
        // The adapter is registered at construction, so every built connection forwards events
        // with this wrapper as the source.
        webSocket.addListener(new ConnectionListener(this, listener));
    }

    public void connect() {
        try {
            // A failed connect is not thrown to the caller. It is reported only through
            // listener.onError, with the exception message.
            webSocket.connect();
        } catch (WebSocketException e) {
            listener.onError(this, e.getMessage());
        }
    }

    public void disconnect() {
        webSocket.disconnect();
    }

    public void send(String message) {
        try {
            // Any exception while sending, not only WebSocketException, is turned into an onError
            // call.
            webSocket.sendText(message);
        } catch (Exception e) {
            listener.onError(this, e.getMessage());
        }
    }

    public static class Builder {

        private final String url;
        private int connectTimeout;
        private int soTimeout;
        private List<String> protocols;
        private List<String> extensions;
        private Map<String, String> headers;
        private WebSocketConnectionListener listener;

        /**
         * The collections start empty, so build() with nothing added sets no protocols, extensions
         * or headers.
         */
        public Builder(String url) {
            protocols = new ArrayList<>();
            extensions = new ArrayList<>();
            headers = new HashMap<>();
            this.url = url;
        }

        public Builder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder addExtension(String extension) {
            extensions.add(extension);
            return this;
        }

        public Builder addProtocol(String protocol) {
            protocols.add(protocol);
            return this;
        }

        /**
         * A header with a null value or an empty name is dropped without notice. A repeated name
         * keeps the last value.
         */
        public Builder addHeader(String headerName, String headerValue) {
            // Header fields without a value is not allowed.
            if (headerValue != null && !StringUtils.isEmpty(headerName)) {
                headers.put(headerName, headerValue);
            }
            return this;
        }

        public Builder setListener(WebSocketConnectionListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each call creates a new factory and socket, so one Builder can produce several
         * independent connections. IOException from socket creation propagates.
         */
        public WebSocketConnection build() throws IOException {
            WebSocketFactory factory = new WebSocketFactory();
            factory.setConnectionTimeout(connectTimeout);
            factory.setSocketTimeout(soTimeout);
            WebSocket webSocket = factory.createSocket(url);
            for (String protocol: protocols) {
                webSocket.addProtocol(protocol);
            }
            for (String extension: extensions) {
                webSocket.addExtension(extension);
            }
            for (String headerKey: headers.keySet()) {
                webSocket.addHeader(headerKey, headers.get(headerKey));
            }
            return new WebSocketConnection(webSocket, listener);
        }
    }
}
