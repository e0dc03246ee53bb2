package com.helpshift.conversation.datastore;

import com.helpshift.common.util.Callback;
import com.helpshift.conversation.activeconversation.message.Message;

/**
 * Where the conversation screen's messages are kept (the SDK's store).
 */
public interface ConversationDataStore {
    /** Hears of the messages a conversation takes in and of those changed. */
    interface MessageCallback extends Callback<Message> {
    }
}
