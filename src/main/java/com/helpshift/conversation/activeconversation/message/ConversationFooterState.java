/*
 * The footer holds one of these values at a time; CSAT_RATING is the ended state while the
 * conversation still lacks its rating.
 */
package com.helpshift.conversation.activeconversation.message;

/**
 * What the screen shows in place of the reply bar: nothing, the end of the conversation (with the
 * rating while it has none), or the button that starts a new one.
 */
public enum ConversationFooterState {
    NONE,
    CONVERSATION_ENDED_MESSAGE,
    CSAT_RATING,
    START_NEW_CONVERSATION
}
