/*
 * Carries what is needed to send a chosen option: the message, the option and the startFresh flag.
 * When run, it only queues a SendOptionTask through the view model's runSerial, and that task
 * reads these fields back through this request.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;
import com.helpshift.conversation.activeconversation.message.OptionInputMessage;
import com.helpshift.conversation.activeconversation.message.input.OptionInput;

class SendOptionRequest extends DomainTask {
    final ConversationViewModel viewModel;
    final OptionInputMessage message;
    final OptionInput.Option option;
    final boolean startFresh;

    SendOptionRequest(ConversationViewModel viewModel, OptionInputMessage message, OptionInput.Option option, boolean startFresh) {
        super();
        this.viewModel = viewModel;
        this.message = message;
        this.option = option;
        this.startFresh = startFresh;
    }

    @Override
    public void execute() {
        viewModel.taskQueue.runSerial(new SendOptionTask(this));
    }
}
