/*
 * A bot message whose input data becomes a TextInput, rebuilt on each setInputData; the TextInput
 * validates the user's typed answer.
 */
package com.helpshift.conversation.activeconversation.message;

import com.helpshift.conversation.activeconversation.message.input.TextInput;

/**
 * A bot's question the user answers with text.
 */
public class AdminTextWithTextInputMessage extends Message {
    public TextInput input;

    public AdminTextWithTextInputMessage() {
        super(MessageType.ADMIN_TEXT_WITH_TEXT_INPUT);
    }

    @Override
    public void setInputData(String inputData) {
        super.setInputData(inputData);
        // Unreadable data throws IllegalArgumentException after the raw data has already been
        // kept.
        input = new TextInput(inputData);
    }
}
