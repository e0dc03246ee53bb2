/*
 * A bot message whose input data is parsed into an OptionInput each time it is set; the screen
 * splits it into its text and its options.
 */
package com.helpshift.conversation.activeconversation.message;

import com.helpshift.conversation.activeconversation.message.input.OptionInput;

/**
 * A bot's question the user answers by picking an option. The screen shows its text and its
 * options apart (AdminTextMessage, OptionMessage).
 */
public class AdminTextWithOptionMessage extends Message {
    public OptionInput input;

    public AdminTextWithOptionMessage() {
        this(MessageType.ADMIN_TEXT_WITH_OPTION_INPUT);
    }

    AdminTextWithOptionMessage(MessageType type) {
        super(type);
    }

    @Override
    public void setInputData(String inputData) {
        super.setInputData(inputData);
        // Parsed after the raw data is kept. Unreadable data throws IllegalArgumentException,
        // which leaves the new raw data set and the old input in place.
        input = new OptionInput(inputData);
    }
}
