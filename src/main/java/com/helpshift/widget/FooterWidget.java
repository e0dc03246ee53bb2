/*
 * Holds the footer state, starting at NONE, and notifies listeners only when a different state is
 * set.
 */
package com.helpshift.widget;

import com.helpshift.conversation.activeconversation.message.ConversationFooterState;

/**
 * What the conversation screen shows in place of its reply bar.
 */
public class FooterWidget extends Widget {
    private volatile ConversationFooterState state = ConversationFooterState.NONE;

    public ConversationFooterState getState() {
        return state;
    }

    public void setState(ConversationFooterState state) {
        // Enum values are compared by identity, so setting the current state again sends no
        // notification.
        if (this.state != state) {
            this.state = state;
            notifyChanged();
        }
    }
}
