/*
 * An option message typed FAQ_LIST_WITH_OPTION_INPUT, so its input data still parses into an
 * OptionInput.
 */
package com.helpshift.conversation.activeconversation.message;

/**
 * A bot's list of FAQs (its text) with options to answer.
 */
public class FaqListWithOptionInputMessage extends AdminTextWithOptionMessage {
    public FaqListWithOptionInputMessage() {
        super(MessageType.FAQ_LIST_WITH_OPTION_INPUT);
    }
}
