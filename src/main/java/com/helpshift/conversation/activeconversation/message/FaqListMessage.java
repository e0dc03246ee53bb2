/*
 * Typed FAQ_LIST; it takes the source's ids, text, author and time, but none of its options.
 */
package com.helpshift.conversation.activeconversation.message;

/**
 * The FAQ list of a bot's message, apart from its options.
 */
public class FaqListMessage extends AdminTextMessage {
    public FaqListMessage(FaqListWithOptionInputMessage message) {
        super(MessageType.FAQ_LIST);
        copyFrom(message);
    }
}
