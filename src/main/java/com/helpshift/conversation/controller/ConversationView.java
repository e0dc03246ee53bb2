package com.helpshift.conversation.controller;

import com.helpshift.conversation.activeconversation.message.input.Input;

public interface ConversationView extends BaseConversationView {
    void hideSkipButton();

    void showInput(Input interactiveInput);

    void showNetworkErrorFooter(int type);

    void hideNetworkErrorFooter();

    void showReplyValidationFailedError(int inputType);

    void hideReplyValidationFailedError();
}
