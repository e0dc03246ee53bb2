/*
 * Snapshots a conversation when built: id and state are copied then and don't follow later
 * changes. Only skipSeparators can change afterwards.
 */
package com.helpshift.conversation.model;

import com.helpshift.conversation.controller.Conversation;
import com.helpshift.conversation.dto.IssueState;

/**
 * A conversation as the screen's timeline files its messages: by its local id, in its order
 * among the shown conversations, with its state and title (its issue's id; none for a
 * pre-issue).
 */
public class Issue {
    public final Long id;
    public final IssueState state;
    public final Integer order;
    public final String title;
    public final boolean hideTitle;
    public boolean skipSeparators;

    public Issue(Conversation conversation, int order) {
        id = conversation.localId;
        state = conversation.issueState;
        this.order = order;
        // A server id of 42 gives "#42". With no server id the title is null.
        title = conversation.serverId != null ? "#" + conversation.serverId : null;
        hideTitle = conversation.isPreissue();
    }
}
