package com.helpshift.conversation.activeconversation.message;

/**
 * The kinds of message; the backend names them the same way.
 */
public enum MessageType {
    USER_TEXT,
    SCREENSHOT,
    ADMIN_TEXT,
    ADMIN_ATTACHMENT,
    ADMIN_IMAGE_ATTACHMENT
}
