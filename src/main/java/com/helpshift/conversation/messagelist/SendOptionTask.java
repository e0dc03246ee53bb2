/*
 * Sends the chosen option on the current conversation; a RootAPIException is passed to the view
 * model and then rethrown.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;
import com.helpshift.common.exception.RootAPIException;

class SendOptionTask extends DomainTask {
    final SendOptionRequest request;

    SendOptionTask(SendOptionRequest sendOptionRequest) {
        super();
        this.request = sendOptionRequest;
    }

    @Override
    public void execute() {
        try {
            request.viewModel.presenter.getCurrentConversation().sendOptionInput(request.message, request.option, request.startFresh);
        } catch (RootAPIException exception) {
            request.viewModel.handleApiError(exception);
            throw exception;
        }
        // Input is re-enabled only if the conversation still reports in progress after the send;
        // otherwise it is left unchanged.
        if (request.viewModel.presenter.getCurrentConversation().isInProgress()) {
            request.viewModel.setInputEnabled(true);
        }
    }
}
