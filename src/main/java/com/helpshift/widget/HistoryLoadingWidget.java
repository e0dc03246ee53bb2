/*
 * Holds the history loading state, starting at NONE, and notifies listeners only when it changes.
 */
package com.helpshift.widget;

import com.helpshift.conversation.activeconversation.message.HistoryLoadingState;

/**
 * The loading of a conversation's earlier messages.
 */
public class HistoryLoadingWidget extends Widget {
    private volatile HistoryLoadingState state = HistoryLoadingState.NONE;

    public HistoryLoadingState getState() {
        return state;
    }

    public void setState(HistoryLoadingState state) {
        // Setting the same state again sends no notification.
        if (this.state != state) {
            this.state = state;
            notifyChanged();
        }
    }
}
