/*
 * Two flags the screen reads. isSameAs compares both, and copyFrom overwrites both, so one
 * instance can be updated in place instead of being replaced.
 */
package com.helpshift.conversation.activeconversation.message;

/**
 * How the screen shows a message among its group: tail (it ends its group: its time shows) and
 * joined (it shows without its own header).
 */
public class MessageState {
    public boolean tail;
    public boolean joined;

    public MessageState(boolean tail, boolean joined) {
        this.tail = tail;
        this.joined = joined;
    }

    public boolean isSameAs(MessageState state) {
        return tail == state.tail && joined == state.joined;
    }

    public void copyFrom(MessageState state) {
        tail = state.tail;
        joined = state.joined;
    }
}
