/*
 * Walks every conversation the presenter returns and marks each one as read. With an empty
 * collection nothing happens.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;
import com.helpshift.conversation.controller.Conversation;

class MarkAllReadTask extends DomainTask {
    final ConversationScreenModel viewModel;

    MarkAllReadTask(ConversationScreenModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void run() {
        for(Conversation conversation : viewModel.presenter.getConversations()) {
            conversation.markAsRead();
        }
    }
}
