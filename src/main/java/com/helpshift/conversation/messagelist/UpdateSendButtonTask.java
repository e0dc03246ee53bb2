/*
 * Recomputes whether sending a reply is allowed and pushes the result to the view model, skipping
 * the work when no view is attached.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;

class UpdateSendButtonTask extends DomainTask {
    final ConversationViewModel viewModel;
    final boolean enabled;

    UpdateSendButtonTask(ConversationViewModel viewModel, boolean enabled) {
        super();
        this.viewModel = viewModel;
        this.enabled = enabled;
    }

    @Override
    public void execute() {
        if (viewModel.view == null) {
            return;
        }
        // Needs the conversation in progress, active or in bot mode, and also either replies
        // enabled on the conversation or the passed flag; e.g. bot mode with both of those false
        // yields false.
        boolean finalAllowed = (
                viewModel.presenter.getCurrentConversation().isInProgress() ||
                        viewModel.presenter.getCurrentConversation().isActive() ||
                        viewModel.botMode
        ) && (viewModel.presenter.getCurrentConversation().isReplyEnabled || enabled);
        viewModel.updateSendReplyAllowed(finalAllowed);
    }
}
