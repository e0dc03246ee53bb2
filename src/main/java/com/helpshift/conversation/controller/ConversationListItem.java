/*
 * An immutable snapshot of one conversation for a list row: its store id, position, display
 * cursor, timestamps, closed flag and state, all fixed by the constructor.
 */
package com.helpshift.conversation.controller;

import com.helpshift.conversation.dto.IssueState;

/**
 * One row of the list of conversations.
 */
public class ConversationListItem {
    public final Long localId;
    public final int position;
    public final String displayId;
    public final String createdAt;
    public final boolean closed;
    public final IssueState state;
    public final String updatedAt;

    public ConversationListItem(Long localId, int position, String displayId, String createdAt, boolean closed,
                                IssueState state, String updatedAt) {
        this.localId = localId;
        this.position = position;
        this.displayId = displayId;
        this.createdAt = createdAt;
        this.closed = closed;
        this.state = state;
        this.updatedAt = updatedAt;
    }
}
