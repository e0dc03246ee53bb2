/*
 * Reports an authentication failure to the conversation screen's view. The view field is read once
 * into a local, so the null check and the call use the same reference.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;
import com.helpshift.conversation.controller.ConversationView;

class NotifyAuthFailureTask extends DomainTask {
    final ConversationScreenModel viewModel;

    NotifyAuthFailureTask(ConversationScreenModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void run() {
        ConversationView conversationView = viewModel.view;
        if(conversationView != null) {
            conversationView.onAuthenticationFailure();
        }
    }
}
