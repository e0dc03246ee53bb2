/*
 * Runs the user's reply through its life: store inserts it linked to its conversation, send posts
 * it, and retry posts only while it is UNSENT. post builds the form and sends it through network
 * layers wrapped around a POST to the conversation's messages path. It then takes the backend's id
 * and creation time from the parsed reply, and saves and announces the change. Subclasses reuse
 * post with extra fields.
 */
package com.helpshift.conversation.activeconversation.message;

import com.helpshift.common.domain.network.AuthNetwork;
import com.helpshift.common.domain.network.ErrorHandlingNetwork;
import com.helpshift.common.domain.network.PostNetwork;
import com.helpshift.common.domain.network.RequestParams;
import com.helpshift.common.domain.network.RetryNetwork;
import com.helpshift.common.domain.network.VersionedNetwork;
import com.helpshift.common.platform.Platform;
import com.helpshift.common.platform.network.RequestData;
import com.helpshift.common.platform.network.Response;
import com.helpshift.conversation.controller.Conversation;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's text reply. It is stored first (UNSENT), then posted to the conversation; once the
 * backend has it, it takes the backend's id and time and is SENT.
 */
public class UserMessage extends Message implements SendableMessageDM, RetryableMessageDM, StorableMessageDM {
    public UserMessageState state = UserMessageState.UNSENT;
    /** The server id of the message this one answers, if any. */
    public String refersId;

    public UserMessage() {
        super(MessageType.USER_TEXT);
    }

    UserMessage(MessageType type) {
        super(type);
    }

    @Override
    public void store(Platform platform, Conversation conversation) {
        // Set before the insert, so the stored row belongs to this conversation.
        conversationLocalId = conversation.localId;
        platform.getConversationStore().insertMessage(this);
    }

    @Override
    public void send(Platform platform, Conversation conversation) {
        post(platform, conversation, new HashMap<String, String>());
    }

    @Override
    public void retry(Platform platform, Conversation conversation) {
        // A SENT message returns without a request, so retrying after success sends nothing.
        if (state != UserMessageState.SENT) {
            send(platform, conversation);
        }
    }

    /**
     * Posts the message with the extra parameters to the conversation's messages, then keeps it as
     * SENT and tells the conversation's message callback.
     */
    void post(Platform platform, Conversation conversation, Map<String, String> extra) {
        HashMap<String, String> params = RequestParams.forAccount(conversation.account);
        // The constant's name is sent as the backend's type, for example
        // USER_RESP_FOR_OPTION_INPUT for a picked option.
        params.put("type", messageType.name());
        params.put("body", body);
        if (refersId != null) {
            params.put("refers", refersId);
        }
        // Added last, so extra fields replace any field of the same name set above.
        params.putAll(extra);
        PostNetwork request = new PostNetwork(conversation.getPath() + "messages/", conversation.domain, platform);
        // AuthNetwork is the outermost layer and PostNetwork the innermost. If the request throws,
        // nothing below runs, so the message stays UNSENT and retry will post it again.
        Response response = new AuthNetwork(new ErrorHandlingNetwork(new RetryNetwork(new VersionedNetwork(request)), platform))
                .makeRequest(new RequestData(params));
        Message received = platform.getResponseParser().parseMessage(response.body);
        serverId = received.serverId;
        createdAt = received.createdAt;
        // Marked SENT before the store update, so both the saved row and the callback see it as
        // sent.
        state = UserMessageState.SENT;
        platform.getConversationStore().updateMessage(this);
        conversation.messages.notifyUpdated(this);
    }
}
