package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;

class HideValidationErrorTask extends DomainTask {
    final ConversationViewModel presenter;

    HideValidationErrorTask(ConversationViewModel viewModel) {
        super();
        this.presenter = viewModel;
    }

    @Override
    public void execute() {
        // Validation state is reset even when no renderer is attached.
        presenter.resetReplyValidation();
        if (presenter.renderer != null) {
            presenter.getConversationView().hideReplyValidationFailedError();
        }
    }
}
