/*
 * Keeps a conversation's messages sorted and reports changes to an optional callback. merge,
 * refresh, notifyUpdated and setCallback share the list's monitor, so setting or clearing the
 * callback waits for a running merge to finish. The plain ArrayList methods stay unsynchronized
 * and notify no one.
 */
package com.helpshift.conversation.controller;

import com.helpshift.common.util.Callback;
import com.helpshift.conversation.ConversationUtils;
import com.helpshift.conversation.activeconversation.message.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * A conversation's messages, oldest first. The callback (the screen, while attached) hears of the
 * messages merged in and of those changed.
 */
public class MessageList extends ArrayList<Message> {
    /**
     * Transient, so it is left out when the list is serialized; it may be null, and every use
     * checks for that.
     */
    private transient Callback<Message> callback;

    public synchronized void setCallback(Callback<Message> callback) {
        this.callback = callback;
    }

    /**
     * Adds the messages not in the list yet (by local id, or by object while not stored), keeps the
     * order and tells the callback of those added.
     */
    public synchronized void merge(List<Message> newMessages) {
        List<Message> added = new ArrayList<>();
        for (Message message : newMessages) {
            if (!holds(message)) {
                added.add(message);
            }
        }
        if (added.isEmpty()) {
            return;
        }
        addAll(added);
        // The whole list is sorted after adding, so messages that arrive late still land in order.
        ConversationUtils.sortMessages(this);
        if (callback != null) {
            // The callback receives only the added messages, in the order they arrived rather than
            // in sorted order.
            callback.addAll(added);
        }
    }

    /** Hands the whole list to the callback. */
    synchronized void refresh() {
        if (callback != null) {
            // The callback gets a copy, so later changes to the list don't reach what it holds.
            callback.addAll(new ArrayList<>(this));
        }
    }

    public synchronized void notifyUpdated(Message message) {
        if (callback != null) {
            callback.onMessageUpdated(message);
        }
    }

    private boolean holds(Message message) {
        for (Message held : this) {
            // A message without a local id matches only itself; two objects with the same local id
            // count as one.
            if (held == message || (held.localId != null && held.localId.equals(message.localId))) {
                return true;
            }
        }
        return false;
    }
}
