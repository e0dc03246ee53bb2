/*
 * Typed SEPARATOR; Message.of makes an AdminTextMessage for that type, so this class is built only
 * through its own constructor.
 */
package com.helpshift.conversation.activeconversation.message;

/**
 * A notice of the screen's where a conversation's earlier history begins (its text).
 */
public class HistoryMessage extends Message {
    public HistoryMessage() {
        super(MessageType.SEPARATOR);
    }
}
