package com.helpshift.conversation.controller;

import com.helpshift.common.util.Callback;
import com.helpshift.conversation.ConversationUtils;
import com.helpshift.conversation.activeconversation.message.Message2;

import java.util.ArrayList;
import java.util.List;

/**
 * A conversation's messages, oldest first. The callback (the screen, while attached) hears of the
 * messages merged in and of those changed.
 */
public class MessageList extends ArrayList<Message2> {
    private transient Callback<Message2> callback;

    public synchronized void setCallback(Callback<Message2> callback) {
        this.callback = callback;
    }

    /**
     * Adds the messages not in the list yet (by local id, or by object while not stored), keeps the
     * order and tells the callback of those added.
     */
    public synchronized void merge(List<Message2> newMessages) {
        List<Message2> added = new ArrayList<>();
        for (Message2 message : newMessages) {
            if (!holds(message)) {
                added.add(message);
            }
        }
        if (added.isEmpty()) {
            return;
        }
        addAll(added);
        ConversationUtils.sortMessages(this);
        if (callback != null) {
            callback.addAll(added);
        }
    }

    /** Hands the whole list to the callback. */
    synchronized void refresh() {
        if (callback != null) {
            callback.addAll(new ArrayList<>(this));
        }
    }

    public synchronized void notifyUpdated(Message2 message) {
        if (callback != null) {
            callback.onMessageUpdated(message);
        }
    }

    private boolean holds(Message2 message) {
        for (Message2 held : this) {
            if (held == message || (held.localId != null && held.localId.equals(message.localId))) {
                return true;
            }
        }
        return false;
    }
}
