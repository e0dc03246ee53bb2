/*
 * Queued by LoadAndStartTask; marks that task's message as replied on the presenter's current
 * conversation.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;

class MarkRepliedTask extends DomainTask {
    final LoadAndStartTask task;

    MarkRepliedTask(LoadAndStartTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.viewModel.presenter.getCurrentConversation().markReplied(task.message);
    }
}
