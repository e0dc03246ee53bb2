/*
 * Keeps one live socket for a conversation across several threads: start and the reconnect path
 * queue connect tasks on the serial executor, pause queues a disconnect in parallel, and socket
 * callbacks arrive from the connection itself. Each connector and its SocketListener carry an
 * attempt number and act only while attemptCounter still holds it, so the callbacks of a replaced
 * socket are ignored. The volatile fields pass the listener, the server id and the connection
 * flags between threads, and isConnecting with pendingDisconnect let a disconnect asked for during
 * a connect run once that connect returns.
 */
package com.helpshift.conversation.controller;

import android.os.Handler;
import android.os.Looper;

import com.helpshift.auth.WebSocketAuthenticator;
import com.helpshift.common.domain.Domain;
import com.helpshift.common.domain.DomainTask;
import com.helpshift.common.platform.Platform;
import com.helpshift.common.platform.network.socket.WebSocketConnection;
import com.helpshift.common.platform.network.socket.WebSocketConnectionListener;
import com.helpshift.conversation.activeconversation.message.MessageType;
import com.helpshift.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The live updates of the open conversation: a web socket to the backend (its address and token
 * from the WebSocketAuthenticator) that pushes the conversation's changes as JSON events. Each
 * event reaches the listener on the serial executor: "update" (new messages or state) →
 * applyUpdate, "issue" (the pre-issue became an issue) → updateIssue, "message_state" →
 * updateMessageState. Events of other conversations are dropped, and so are the events of a
 * socket a later start replaced. A socket the backend drops is connected again after a pause,
 * until pause() is called.
 */
public class LiveUpdateDM {
    private static final String TAG = "Helpshift_LiveUpdateDM";
    /**
     * Ten seconds, given to the socket builder for each connect.
     */
    private static final int CONNECT_TIMEOUT_MS = 10000;
    /**
     * The pause before reconnecting after the backend drops the socket, counted on the main
     * looper.
     */
    private static final long RECONNECT_DELAY_MS = 5000;

    public interface Listener {
        /** The live connection is being made (true), or is made or failed (false). */
        void onPendingChanged(boolean isPending);

        boolean isSameConversation(Conversation conversation);

        void applyUpdate(Conversation newConversation, ConversationMessageLists messageLists);

        void updateIssue(Conversation newConversation, ConversationMessageLists messageLists);

        boolean updateMessageState(int messageType, String refersId, boolean isRedacted);
    }

    final Platform platform;
    final Domain domain;
    /**
     * Null after pause; every task and callback reads it once into a local variable, so a
     * concurrent pause cannot null it between the check and the call.
     */
    volatile Listener listener;
    /**
     * The connector reads it when it builds the address, so the latest start before the connect
     * runs decides the conversation.
     */
    volatile String serverId;
    volatile WebSocketConnection webSocket;
    /** Live updates are wanted: a dropped socket is connected again. */
    volatile boolean reconnecting;
    volatile boolean isConnecting;
    /**
     * Checked and cleared in the connector's finally block, which then runs the disconnect task
     * synchronously on that thread.
     */
    volatile boolean pendingDisconnect;
    /**
     * True from the current attempt's onConnected until a disconnect or the next connect;
     * Reconnect and onError read it to avoid reconnecting or reporting failure while a socket is
     * up.
     */
    private volatile boolean connected;
    final AtomicInteger attemptCounter = new AtomicInteger();

    public LiveUpdateDM(Platform platform, Domain domain) {
        this.platform = platform;
        this.domain = domain;
    }

    /**
     * Connects for the conversation with the server id (a new socket if one is open).
     */
    public void start(Listener listener, String serverId) {
        // The listener and serverId are set before the task is queued so that the connector sees
        // them; any previous socket is closed by that connector, not here.
        this.listener = listener;
        this.serverId = serverId;
        domain.runSerial(new LiveUpdateConnectTask(this));
    }

    /** Closes the socket; a connect under way is closed once made. */
    public void pause() {
        // Clearing the listener first makes queued event tasks and connectors return early even
        // before the disconnect runs; setting reconnecting to false stops onDisconnected from
        // scheduling a reconnect.
        listener = null;
        reconnecting = false;
        domain.runParallel(new LiveUpdateDisconnectTask(this));
    }

    public boolean isConnected() {
        return connected;
    }

    class WebSocketConnector extends DomainTask {
        final int attempt;

        WebSocketConnector(int attempt) {
            this.attempt = attempt;
        }

        /**
         * Only the latest attempt connects, and only while a listener wants updates.
         */
        @Override
        public void execute() {
            Listener current = listener;
            // An attempt that a later one replaced, or one that runs after pause, does nothing.
            if (attempt != attemptCounter.get() || current == null) {
                return;
            }
            // Only one socket is kept: the previous one is disconnected before the new one is
            // built.
            if (webSocket != null) {
                webSocket.disconnect();
                connected = false;
            }
            WebSocketAuthenticator authenticator = domain.getWebSocketAuthenticator();
            // Pending is reported before the build; it goes back to false in onConnected, in
            // onError before a connection, or in the IOException branch.
            current.onPendingChanged(true);
            isConnecting = true;
            try {
                // The socket listener carries this attempt's number so that its events can be
                // checked against the counter later.
                webSocket = new WebSocketConnection.Builder(authenticator.getUrl(serverId))
                        .setConnectTimeout(CONNECT_TIMEOUT_MS)
                        .setListener(new SocketListener(attempt))
                        .build();
                webSocket.connect();
            } catch (IOException e) {
                Logger.error(TAG, "Could not open the web-socket", e);
                current.onPendingChanged(false);
            } finally {
                isConnecting = false;
                // A pause during the connect could not close the socket yet, so the disconnect
                // runs here once connect returns.
                if (pendingDisconnect) {
                    pendingDisconnect = false;
                    new LiveUpdateDisconnectTask(LiveUpdateDM.this).execute();
                }
            }
        }
    }

    /**
     * The events of one attempt's socket; only the latest attempt's count.
     */
    class SocketListener implements WebSocketConnectionListener {
        final int attempt;

        SocketListener(int attempt) {
            this.attempt = attempt;
        }

        @Override
        public void onConnected(WebSocketConnection connection) {
            Listener current = listener;
            if (attempt == attemptCounter.get() && current != null) {
                connected = true;
                current.onPendingChanged(false);
            }
        }

        @Override
        public void onMessage(WebSocketConnection connection, String message) {
            // Parsing and dispatch are queued on the serial executor, so events are applied in
            // arrival order, in turn with the other serial tasks.
            if (attempt == attemptCounter.get()) {
                domain.runSerial(new EventTask(message));
            }
        }

        @Override
        public void onError(WebSocketConnection connection, String message) {
            Logger.log(TAG, "Web-socket error: " + message);
            Listener current = listener;
            // An error after the connection is up leaves the pending state alone; only a failed
            // connect reports false.
            if (attempt == attemptCounter.get() && current != null && !connected) {
                current.onPendingChanged(false);
            }
        }

        @Override
        public void onDisconnected() {
            if (attempt != attemptCounter.get()) {
                return;
            }
            connected = false;
            if (reconnecting && listener != null) {
                // The retry waits on the main thread and Reconnect checks the flags again, since a
                // pause or a new connection may happen during the delay.
                new Handler(Looper.getMainLooper()).postDelayed(new Reconnect(), RECONNECT_DELAY_MS);
            }
        }
    }

    class Reconnect implements Runnable {
        @Override
        public void run() {
            if (reconnecting && listener != null && !connected) {
                domain.runSerial(new LiveUpdateConnectTask(LiveUpdateDM.this));
            }
        }
    }

    class EventTask extends DomainTask {
        final String message;

        EventTask(String message) {
            this.message = message;
        }

        @Override
        public void execute() {
            Listener current = listener;
            if (current == null) {
                return;
            }
            try {
                JSONObject event = new JSONObject(message);
                String type = event.getString("type");
                // message_state events carry no issue to compare, so they reach the listener
                // without the same-conversation check.
                if (type.equals("message_state")) {
                    // The message_type name becomes the enum's ordinal, the form
                    // Conversation.updateMessageState compares; an unknown name throws
                    // IllegalArgumentException, which is caught below.
                    current.updateMessageState(MessageType.valueOf(event.getString("message_type")).ordinal(),
                            event.getString("refers"), event.getBoolean("redacted"));
                    return;
                }
                // Both update and issue events carry the conversation under "issue"; any type
                // other than message_state and issue is handled as an update.
                Conversation conversation = platform.getResponseParser().parseConversation(event.getJSONObject("issue").toString());
                if (!current.isSameConversation(conversation)) {
                    return;
                }
                if (type.equals("issue")) {
                    current.updateIssue(conversation, new ConversationMessageLists());
                } else {
                    current.applyUpdate(conversation, new ConversationMessageLists());
                }
            } catch (JSONException | RuntimeException e) {
                Logger.error(TAG, "Unreadable live update: " + message, e);
            }
        }
    }
}
