/*
 * Empties the reply text on the conversation screen's view by setting it to an empty string. It
 * does nothing when no view is attached.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;
import com.helpshift.conversation.controller.ConversationView;

class ClearReplyTask extends DomainTask {
    final ConversationScreenModel viewModel;

    ClearReplyTask(ConversationScreenModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void run() {
        ConversationView conversationView = viewModel.view;
        if (conversationView != null) {
            conversationView.setReply("");
        }
    }
}
