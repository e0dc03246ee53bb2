/*
 * Callbacks through which the conversation view model drives the screen: the reply text and send
 * controls, the resolution question, the attachment button, the scroll jumper, the footer and
 * history-loading states, keyboard and scrolling, and list refreshes.
 */
package com.helpshift.conversation.controller;

import com.helpshift.conversation.activeconversation.message.ConversationFooterState;
import com.helpshift.conversation.activeconversation.message.HistoryLoadingState;

/**
 * The conversation screen as its view model drives it.
 */
public interface BaseConversationView {
    void setReply(String reply);

    String getReply();

    void enableSendReplyButton();

    void disableSendReplyButton();

    void showSendReplyUI();

    void hideSendReplyUI();

    void showConversationResolutionQuestionUI();

    void hideConversationResolutionQuestionUI();

    void showImageAttachmentButton();

    void hideImageAttachmentButton();

    void showScrollJumperView(boolean newMessage);

    void hideScrollJumperView();

    void updateConversationFooterState(ConversationFooterState state);

    void updateHistoryLoadingState(HistoryLoadingState state);

    void onAuthenticationFailure();

    void openAppReviewStore(String url);

    void scrollToBottom();

    void hideKeyboard();

    /** The messages changed: the list shows them again. */
    void notifyRefreshList();

    /** The user needs a conversation to write in: with none open, one is started. */
    void openFreshConversationScreen();

    /** count items from the index changed. */
    void updateMessages(int from, int count);
}
