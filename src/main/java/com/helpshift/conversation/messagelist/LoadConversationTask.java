/*
 * Asks the presenter's current conversation to load with arguments false and true. It assumes a
 * current conversation is present.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;

class LoadConversationTask extends DomainTask {
    final ConversationScreenModel viewModel;

    LoadConversationTask(ConversationScreenModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void run() {
        viewModel.presenter.getCurrentConversation().load(false, true);
    }
}
