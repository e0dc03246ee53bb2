package com.helpshift.common.platform.network.socket;

import com.neovisionaries.ws.client.ThreadType;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketState;

import java.util.List;
import java.util.Map;

/**
 * Listen to web-socket events and call the registered connection listener with the socket
 */
class ConnectionListener extends WebSocketAdapter {

    private final WebSocketConnectionListener listener;
    private final WebSocketConnection connection;


    /**
     * Keeps the wrapper so listener callbacks receive the WebSocketConnection rather than the raw
     * WebSocket.
     */
    ConnectionListener(WebSocketConnection connection, WebSocketConnectionListener listener) {
        this.listener = listener;
        this.connection = connection;
    }

    /**
     * Callbacks with an empty body are ignored. Only connect, disconnect, text messages and some
     * errors reach the listener.
     */
    @Override
    public void onStateChanged(WebSocket websocket, WebSocketState newState) throws Exception {

    }

    @Override
    public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception {
        listener.onConnected(connection);
    }

    @Override
    public void onError(WebSocket websocket, WebSocketException cause) throws Exception {
        // Only the exception message is passed on, not the WebSocketException, and
        // Throwable.getMessage can be null.
        listener.onError(connection, cause.getMessage());
    }

    @Override
    public void onConnectError(WebSocket websocket, WebSocketException cause) throws Exception {
        // Connect failures use the same onError as runtime errors, so the listener cannot tell the
        // two apart.
        listener.onError(connection, cause.getMessage());
    }

    @Override
    public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) throws Exception {
        // Close frames and who closed the socket are dropped. The listener learns only that the
        // socket closed.
        listener.onDisconnected();
    }

    @Override
    public void onFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {

    }

    @Override
    public void onContinuationFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {

    }

    @Override
    public void onTextFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {

    }

    @Override
    public void onBinaryFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {

    }

    @Override
    public void onCloseFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {

    }

    @Override
    public void onPingFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {

    }

    @Override
    public void onPongFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {

    }

    @Override
    public void onSendingFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {

    }

    @Override
    public void onFrameSent(WebSocket websocket, WebSocketFrame frame) throws Exception {

    }

    @Override
    public void onFrameUnsent(WebSocket websocket, WebSocketFrame frame) throws Exception {

    }

    @Override
    public void onBinaryMessage(WebSocket websocket, byte[] binary) throws Exception {

    }

    @Override
    public void onTextMessage(WebSocket websocket, String text) throws Exception {
        // Only complete text messages are forwarded. Binary messages and individual frames are
        // ignored.
        listener.onMessage(connection, text);
    }

    @Override
    public void onMessageError(WebSocket websocket, WebSocketException websocketException, List<WebSocketFrame> frames) throws Exception {

    }

    @Override
    public void onTextMessageError(WebSocket websocket, WebSocketException websocketException, byte[] compressed) throws Exception {
        // Text decoding and decompression failures are also reported as plain onError messages.
        listener.onError(connection, websocketException.getMessage());
    }

    @Override
    public void onMessageDecompressionError(WebSocket websocket, WebSocketException websocketException, byte[] compressed) throws Exception {
        listener.onError(connection, websocketException.getMessage());
    }

    @Override
    public void onSendingHandshake(WebSocket websocket, String message, List<String[]> extensions) throws Exception {

    }

    @Override
    public void onThreadStarted(WebSocket websocket, ThreadType threadType, Thread thread) throws Exception {

    }

    @Override
    public void onThreadCreated(WebSocket websocket, ThreadType threadType, Thread thread) throws Exception {

    }

    @Override
    public void onThreadStopping(WebSocket websocket, ThreadType threadType, Thread thread) throws Exception {

    }

    @Override
    public void onFrameError(WebSocket websocket, WebSocketException cause, WebSocketFrame frame) throws Exception {
        // Frame errors reach onError, but onSendError and onMessageError forward nothing.
        listener.onError(connection, cause.getMessage());
    }

    @Override
    public void onSendError(WebSocket websocket, WebSocketException cause, WebSocketFrame frame) throws Exception {

    }

    @Override
    public void handleCallbackError(WebSocket websocket, Throwable callbackThrowable) throws Exception {

    }
}
