package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;
import com.helpshift.conversation.activeconversation.message.Message2;

class PrepareMessageTask extends DomainTask {
    final ConversationViewModel presenter;
    final Message2 message;

    PrepareMessageTask(ConversationViewModel viewModel, Message2 message) {
        super();
        this.presenter = viewModel;
        this.message = message;
    }

    @Override
    public void execute() {
        // Moves the work onto the serial queue, so messages are handled one at a time in order.
        presenter.domain.runSerial(new AddMessageTask(this));
    }
}
