/*
 * Marks only the presenter's current conversation as read and skips quietly when there is none.
 * MarkAllReadTask covers every conversation instead.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;
import com.helpshift.conversation.controller.Conversation;

class MarkConversationReadTask extends DomainTask {
    final ConversationScreenModel viewModel;

    MarkConversationReadTask(ConversationScreenModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void run() {
        Conversation conversation = viewModel.presenter.getCurrentConversation();
        if(conversation != null) {
            conversation.markAsRead();
        }
    }
}
