package com.helpshift.conversation.controller;

import com.helpshift.conversation.dto.IssueState;

/**
 * BaseConversationPresenter implements this to pass issue-state changes on to its view.
 */
public interface IssueStateListener {
    /**
     * <p>Used to inform the listener that the current Conversation's state has changed</p>
     * @param currentState the new state that the Conversation has
     */
    void onIssueStateChanged(IssueState currentState);
}
