/*
 * Declares the storage API for conversations, on top of ConversationDataStore. Conversations are
 * kept by local id and grouped by account, along with their messages, unread counts and a
 * per-conversation log of changes for the backend. Messages are read apart from conversations, so
 * a caller reads a conversation and then its messages by local id, as NewConversationViewModel's
 * search does through getMessages.
 */
package com.helpshift.conversation.storage;

import com.helpshift.conversation.activeconversation.message.Message;
import com.helpshift.conversation.controller.Conversation;
import com.helpshift.conversation.controller.ConversationMessageLists;
import com.helpshift.conversation.datastore.ConversationDataStore;
import com.helpshift.util.Pair;

import java.util.List;
import java.util.Map;

/**
 * The stored conversations and their messages. Conversations are read without their messages.
 */
public interface ConversationStore extends ConversationDataStore {
    List<Conversation> getConversations(Long accountId);

    /** The conversation, or null. */
    Conversation getConversation(Long localId);

    List<Message> getMessages(Long conversationLocalId);

    /**
     * Batch form of getMessages, one call for several conversations instead of one per local id.
     */
    List<Message> getMessagesFor(List<Long> conversationLocalIds);

    /** The number of stored messages of each conversation, 0 for one without any. */
    Map<Long, Integer> getMessageCounts(List<Long> conversationLocalIds);

    /** The account's messages from support not read yet. */
    int getUnreadCount(Long accountId);

    /** Stores new conversations (of their accounts) with their messages, as read. */
    void insertConversations(List<Conversation> conversations);

    void updateConversation(Conversation conversation);

    /**
     * Updates the conversations and adds the new messages of their lists (the pending ones as not
     * read yet).
     */
    void updateConversations(List<Conversation> conversations, Map<Long, ConversationMessageLists> messageLists);

    void deleteConversation(Long localId);

    /** Stores a new message and gives it its local id. */
    void insertMessage(Message message);

    void updateMessage(Message message);

    /** Marks the conversation's messages read. */
    void markRead(Long conversationLocalId);

    /** The conversation's changes kept for the backend (Platform.postUpdate): key → (type, value). */
    Map<String, Pair<Integer, String>> getUpdates(Long conversationLocalId);

    /** Drops the kept change, unless its value changed meanwhile. */
    void deleteUpdate(Long conversationLocalId, String key, String value);
}
