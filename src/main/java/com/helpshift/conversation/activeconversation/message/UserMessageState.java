/*
 * Only two states: a successful post moves a message from UNSENT to SENT.
 */
package com.helpshift.conversation.activeconversation.message;

/**
 * Where the user's message stands: kept on the device only, or received by the backend.
 */
public enum UserMessageState {
    UNSENT,
    SENT
}
