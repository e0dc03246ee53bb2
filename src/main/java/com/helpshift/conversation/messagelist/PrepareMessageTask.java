/*
 * First step of adding a message: when run, it queues an AddMessageTask through the view model's
 * runSerial, passing itself so the second step reads this view model and message.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;
import com.helpshift.conversation.activeconversation.message.Message;

class PrepareMessageTask extends DomainTask {
    final ConversationViewModel viewModel;
    final Message message;

    PrepareMessageTask(ConversationViewModel viewModel, Message message) {
        super();
        this.viewModel = viewModel;
        this.message = message;
    }

    @Override
    public void execute() {
        viewModel.taskQueue.runSerial(new AddMessageTask(this));
    }
}
