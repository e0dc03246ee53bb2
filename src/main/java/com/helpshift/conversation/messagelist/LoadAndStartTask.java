/*
 * Queues a MarkRepliedTask through the task queue's runParallel. That task reads this task's
 * message and marks it replied on the current conversation.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;
import com.helpshift.conversation.activeconversation.message.RepliableMessage;

class LoadAndStartTask extends DomainTask {
    final ConversationScreenModel viewModel;
    final RepliableMessage message;

    LoadAndStartTask(ConversationScreenModel viewModel, RepliableMessage message) {
        this.viewModel = viewModel;
        this.message = message;
    }

    @Override
    public void run() {
        viewModel.taskQueue.runParallel(new MarkRepliedTask(this));
    }
}
