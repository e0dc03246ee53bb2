/*
 * Holds one history page as given: the cursor for the next page together with this page's
 * conversations. Both fields are set once in the constructor and never changed.
 */
package com.helpshift.conversation.dto;

import com.helpshift.conversation.controller.Conversation;

import java.util.List;

/**
 * A page of the user's conversation history.
 */
public class HistoryResponse {
    /** The cursor of the next, older page; null when no older conversation remains. */
    public final String syncInfo;
    public final List<Conversation> conversations;

    public HistoryResponse(String syncInfo, List<Conversation> conversations) {
        this.syncInfo = syncInfo;
        this.conversations = conversations;
    }
}
