package com.helpshift.conversation.controller;

import com.helpshift.conversation.activeconversation.message.input.Input;

public interface ConversationView extends BaseConversationView {
    void hideSkipButton();

    void showInput(Input interactiveInput);

    void showNetworkErrorFooter(int message);

    void hideNetworkErrorFooter();

    void showReplyValidationFailedError(int message);

    void hideReplyValidationFailedError();
}
