/*
 * Declares the callbacks a conversation presenter drives. They cover changes to the current
 * conversation, the progress of paging in older conversations, issue state and the live-connection
 * state. Through isVisible the presenter can ask whether the screen shows.
 */
package com.helpshift.conversation.view;

import com.helpshift.conversation.controller.Conversation;
import com.helpshift.conversation.dto.IssueState;

import java.util.List;

/**
 * The screen that shows a presenter's conversations. The presenter calls it from the thread its
 * update came on (a domain thread for server updates).
 */
public interface ConversationListView {
    /** The current conversation changed: its state or its messages. */
    void onConversationUpdated();

    /** An older page is being loaded. */
    void onFetchStarted();

    void onFetchCompleted();

    void onFetchFailed();

    /** A page of older conversations; more may be fetched when shouldFetchMore. */
    void showConversations(List<Conversation> conversations, boolean shouldFetchMore);

    void updateIssueState(IssueState state);

    /** The live connection is being made (true) or is made or failed (false). */
    void updatePendingState(boolean isPending);

    void refresh();

    boolean isVisible();
}
