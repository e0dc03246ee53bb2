/*
 * Loads one conversation by id from the store. It sets the conversation's messages to those before
 * the message cursor, limited to count, and returns it in a one-element list. The conversation
 * cursor is ignored, and a missing conversation yields an empty list.
 */
package com.helpshift.conversation.loaders;

import com.helpshift.conversation.activeconversation.message.Message;
import com.helpshift.conversation.controller.Conversation;
import com.helpshift.conversation.storage.ConversationStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SingleConversationSource extends ConversationDataSource{
    private Long conversationId;

    public SingleConversationSource(ConversationStore store, Long conversationId) {
        super(store);
        this.conversationId = conversationId;
    }

    @Override
    public List<Conversation> loadConversations(String conversationCursor, String messageCursor, long count) {
        Conversation rootConversation = store.getConversation(conversationId);
        if (rootConversation == null) {
            return new ArrayList<>();
        }
        List<Message> messages = store.getMessages(conversationId);
        messages = filterMessages(messageCursor, count, messages);
        rootConversation.setMessages(messages);
        rootConversation.sortMessages();
        // Collections.singletonList is immutable, so callers cannot add to the returned list.
        return Collections.singletonList(rootConversation);
    }
}
