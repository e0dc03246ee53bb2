/*
 * Clears reply validation state on the view model and, if a view is attached, hides its validation
 * error. The reset runs before the view check, so the model is cleared even when no view is
 * attached.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;

class HideValidationErrorTask extends DomainTask {
    final ConversationViewModel viewModel;

    HideValidationErrorTask(ConversationViewModel viewModel) {
        super();
        this.viewModel = viewModel;
    }

    @Override
    public void execute() {
        viewModel.resetReplyValidation();
        if (viewModel.view != null) {
            viewModel.getConversationView().hideReplyValidationFailedError();
        }
    }
}
