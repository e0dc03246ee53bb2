/*
 * Callbacks that a WebSocket connection makes on connecting, for each text message, on errors, and
 * on closing; the close callback gets no connection argument.
 */
package com.helpshift.common.platform.network.socket;

/**
 * Hears one WebSocketConnection's events, on the socket's own threads.
 */
public interface WebSocketConnectionListener {
    void onConnected(WebSocketConnection connection);

    void onMessage(WebSocketConnection connection, String message);

    /** A failure to connect, read or decode; the message may be null. */
    void onError(WebSocketConnection connection, String message);

    void onDisconnected();
}
