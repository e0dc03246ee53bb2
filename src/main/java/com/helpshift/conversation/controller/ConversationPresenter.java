package com.helpshift.conversation.controller;

import com.helpshift.account.domainmodel.Account;
import com.helpshift.common.ListUtils;
import com.helpshift.common.domain.Domain;
import com.helpshift.common.platform.Platform;
import com.helpshift.common.util.Callback;
import com.helpshift.conversation.activeconversation.message.Message;
import com.helpshift.conversation.loaders.AccountConversationFetcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Presenter for several conversations. The last list element is always treated as the current one.
 */
public class ConversationPresenter extends BaseConversationPresenter {

    /**
     * Returned by getConversationId, because this presenter spans several conversations.
     */
    public static final Long NO_ID = -1L;

    /**
     * Null until loadConversations runs. Every method that reads it assumes loadConversations has
     * been called.
     */
    private List<Conversation> conversations;

    public ConversationPresenter(Platform platform,
                                 Domain domainModel, Account account,
                                 AccountConversationFetcher fetcher) {
        super(platform, domainModel, account, fetcher);
    }

    @Override
    public synchronized void setMessageCallback(Callback<Message> messageCallback) {
        for (Conversation conversation : conversations) {
            conversation.messages.setCallback(messageCallback);
            conversation.refreshMessages();
        }
    }

    @Override
    public synchronized Conversation getCurrentConversation() {
        // An empty list makes this throw IndexOutOfBoundsException.
        return conversations.get(conversations.size() - 1);
    }

    @Override
    public synchronized void addConversation(Conversation conversation) {
        conversation.setIssueStateListener(this);
        conversations.add(conversation);
    }

    @Override
    public Long getConversationId() {
        return NO_ID;
    }

    @Override
    public synchronized ConversationSummary getSummary() {
        if (!ListUtils.isEmpty(conversations)) {
            // The summary is built from the first element, not from the current (last)
            // conversation.
            return createSummary(conversations.get(0));
        } else {
            return null;
        }
    }

    @Override
    public synchronized void markLatestSelected() {
        // The long is boxed for equals, so ids are compared by value.
        long selectedId = getCurrentConversation().localId;
        for (Conversation c : conversations) {
            boolean isSelected = c.localId.equals(selectedId);
            c.setSelected(isSelected);
        }
    }

    public synchronized void loadConversations() {
        conversations = fetcher.fetchCached();
        for (Conversation c : conversations) {
            c.init(platform, domainModel, account);
            c.initialize();
        }
    }

    @Override
    public synchronized List<Conversation> getConversations() {
        // Returns a copy, so callers can iterate without holding the lock.
        return new ArrayList<>(conversations);
    }

    @Override
    public synchronized void mergeConversations(List<Conversation> newConversations) {
        // Matches conversations by local id. Existing ones merge their messages and keep their
        // object identity.
        Map<Long, Conversation> conversationMap = new HashMap<>();
        for (Conversation conversation : conversations) {
            conversationMap.put(conversation.localId, conversation);
        }
        int size = newConversations.size();
        List<Conversation> newItems = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            Conversation newConversation = newConversations.get(i);
            Conversation existingConversation = conversationMap.get(newConversation.localId);
            if (existingConversation != null) {
                existingConversation.messages.merge(newConversation.messages);
            } else {
                newItems.add(newConversation);
            }
        }
        if (!ListUtils.isEmpty(newItems)) {
            // New conversations are inserted at the front in fetched order, so the last element,
            // the current conversation, stays the same.
            conversations.addAll(0, newItems);
        }
    }

    @Override
    public boolean isMultiConversation() {
        return true;
    }
}
