package com.helpshift.conversation.activeconversation.message;

/**
 * A text from support.
 */
public class AdminTextMessage extends Message2 {
    public AdminTextMessage() {
        super(MessageType.ADMIN_TEXT);
    }
}
