/*
 * Abstracts the device for the SDK's domain: storage comes as DAOs and stores, network access as
 * synchronous makeRequest calls with isOnline as a check, and app notices through send. The domain
 * depends only on this interface, and AndroidPlatform supplies the Android version.
 */
package com.helpshift.common.platform;

import com.helpshift.common.platform.network.Response;
import com.helpshift.conversation.activeconversation.message.Message;
import com.helpshift.conversation.storage.ConversationStore;
import com.helpshift.conversation.storage.SyncStore;

import java.util.Map;

/**
 * What the SDK's domain needs from the device: its clock, storage, connectivity and HTTP, and
 * the app's ear for messages from support.
 */
public interface Platform {
    Device getDevice();

    AccountDAO getAccountDAO();

    ConversationStore getConversationStore();

    /**
     * Both stores may be one object, as in AndroidPlatform, and then share one lock.
     */
    SyncStore getSyncStore();

    ResponseParser getResponseParser();

    /**
     * Tells the app (on the main thread) that the message from support arrived: the support
     * delegate hears the active account's unread count.
     */
    void send(Message message);

    /** Keeps a change of a stored conversation until the backend has it (ConversationSession.flush). */
    void postUpdate(Long conversationId, String key, int type, String value);

    boolean isOnline();

    /**
     * One HTTP exchange; the body is null for none. Throws a RootAPIException (NO_CONNECTION) when
     * the host can't be reached.
     */
    Response makeRequest(String method, String url, String body, Map<String, String> headers);

    /** Closes the storage; a later use opens it again. */
    void close();
}
