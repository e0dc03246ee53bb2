/*
 * Sets the UI binder's sending flag to true, which hides its image attachment button, and queues a
 * RefreshTask.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;

class SetSendingTask extends DomainTask {
    final ConversationScreenModel viewModel;

    SetSendingTask(ConversationScreenModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void run() {
        viewModel.uiBinder.setSending(true);
    }
}
