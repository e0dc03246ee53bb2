package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;
import com.helpshift.common.exception.RootAPIException;
import com.helpshift.conversation.activeconversation.message.AdminTextWithTextInputMessage;
import com.helpshift.conversation.activeconversation.message.Message;

/**
 * Sends the default reply of an admin message's text input on the current conversation, passing
 * true as the last flag where SendMessageTask passes false.
 */
class SendHumanMessageTask extends DomainTask {
    final ConversationViewModel viewModel;
    final Message message;

    SendHumanMessageTask(ConversationViewModel viewModel, Message message) {
        super();
        this.viewModel = viewModel;
        this.message = message;
    }

    @Override
    public void execute() {
        // The message must be an AdminTextWithTextInputMessage, or this cast throws
        // ClassCastException before anything is sent.
        AdminTextWithTextInputMessage humanMessage = (AdminTextWithTextInputMessage) message;
        try {
            viewModel.presenter.getCurrentConversation().sendTextInput(humanMessage.input.defaultReply, humanMessage, true);
        } catch (RootAPIException exception) {
            viewModel.handleApiError(exception);
            throw exception;
        }
        viewModel.setInputEnabled(true);
    }
}
