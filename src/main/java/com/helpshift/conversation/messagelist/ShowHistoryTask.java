/*
 * Passes the history message captured at construction to the presenter's addMessage. This task
 * changes nothing on the view directly.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;
import com.helpshift.conversation.activeconversation.message.HistoryMessage;

class ShowHistoryTask extends DomainTask {
    final ConversationScreenModel viewModel;
    final HistoryMessage message;

    ShowHistoryTask(ConversationScreenModel viewModel, HistoryMessage message) {
        this.viewModel = viewModel;
        this.message = message;
    }

    @Override
    public void run() {
        viewModel.presenter.addMessage(message);
    }
}
