/*
 * An immutable pair of paging cursors, set once at construction; nothing here checks them, so
 * either may be null.
 */
package com.helpshift.conversation.controller;

/**
 * Where the shown conversations begin: the cursors of the oldest conversation and of its oldest
 * message (backend timestamps). Fetching asks for what lies before them.
 */
public class ConversationSummary {
    public final String conversationCursor;
    public final String messageCursor;

    public ConversationSummary(String conversationCursor, String messageCursor) {
        this.conversationCursor = conversationCursor;
        this.messageCursor = messageCursor;
    }
}
