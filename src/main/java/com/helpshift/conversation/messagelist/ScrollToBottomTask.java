/*
 * Scrolls the conversation view to the bottom if a view is attached. The field is read once, so
 * the check and the call share one reference.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;
import com.helpshift.conversation.controller.ConversationView;

class ScrollToBottomTask extends DomainTask {
    final ConversationScreenModel viewModel;

    ScrollToBottomTask(ConversationScreenModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void run() {
        ConversationView conversationView = viewModel.view;
        if(conversationView != null) {
            conversationView.scrollToBottom();
        }
    }
}
