/*
 * Splits off a bot question's options: it copies the source's identity, clears the body, and
 * shares the source's same OptionInput object.
 */
package com.helpshift.conversation.activeconversation.message;

/**
 * The options of a bot's question, split from its text: they answer that message.
 */
public class OptionMessage extends OptionInputMessage {
    public OptionMessage(AdminTextWithOptionMessage message) {
        copyFrom(message);
        body = null;
        input = message.input;
    }
}
