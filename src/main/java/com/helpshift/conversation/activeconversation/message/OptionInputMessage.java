/*
 * Typed OPTION_INPUT; its public input starts unset, so OptionMessage fills it from a source
 * message.
 */
package com.helpshift.conversation.activeconversation.message;

import com.helpshift.conversation.activeconversation.message.input.OptionInput;

/**
 * The options of a bot's question, which the user picks from.
 */
public class OptionInputMessage extends Message {
    public OptionInput input;

    OptionInputMessage() {
        super(MessageType.OPTION_INPUT);
    }
}
