/*
 * Forwards the integer status as is to the repository's setStatus; the view model is used only to
 * reach the repository.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;

class SetStatusTask extends DomainTask {
    final NewConversationViewModel viewModel;
    final int status;

    SetStatusTask(NewConversationViewModel viewModel, int status) {
        this.viewModel = viewModel;
        this.status = status;
    }

    @Override
    public void run() {
        viewModel.repository.setStatus(status);
    }
}
