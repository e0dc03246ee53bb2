/*
 * Hands a prepared message to the current conversation, then sets input enablement to the view
 * model's bot-mode flag, so input ends up enabled only in bot mode.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;

class AddMessageTask extends DomainTask {
    final PrepareMessageTask task;

    AddMessageTask(PrepareMessageTask task) {
        super();
        this.task = task;
    }

    @Override
    public void execute() {
        task.viewModel.presenter.getCurrentConversation().handleMessage(task.message);
        task.viewModel.setInputEnabled(task.viewModel.botMode);
    }
}
