/*
 * Sends text the user typed as a reply to an admin text-input message on the current conversation,
 * then re-enables input. On RootAPIException the view model handles the error and it is rethrown,
 * so the re-enable is skipped.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;
import com.helpshift.common.exception.RootAPIException;
import com.helpshift.conversation.activeconversation.message.AdminTextWithTextInputMessage;

class SendMessageTask extends DomainTask {
    final ConversationViewModel viewModel;
    final String text;
    final AdminTextWithTextInputMessage message;

    SendMessageTask(ConversationViewModel viewModel, String text, AdminTextWithTextInputMessage message) {
        super();
        this.viewModel = viewModel;
        this.text = text;
        this.message = message;
    }

    @Override
    public void execute() {
        try {
            viewModel.presenter.getCurrentConversation().sendTextInput(text, message, false);
        } catch (RootAPIException exception) {
            viewModel.handleApiError(exception);
            throw exception;
        }
        viewModel.setInputEnabled(true);
    }
}
