package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;

class UpdateSendButtonTask extends DomainTask {
    final ConversationViewModel presenter;
    final boolean enabled;

    UpdateSendButtonTask(ConversationViewModel viewModel, boolean enabled) {
        super();
        this.presenter = viewModel;
        this.enabled = enabled;
    }

    @Override
    public void execute() {
        if (presenter.renderer == null) {
            return;
        }
        // E.g. an active conversation with replies off and enabled false gives false; the same
        // with enabled true gives true.
        boolean finalAllowed = (
                presenter.controller.getCurrentConversation().isInProgress() ||
                        presenter.controller.getCurrentConversation().isActive() ||
                        presenter.botMode
        ) && (presenter.controller.getCurrentConversation().isReplyEnabled || enabled);
        presenter.updateSendReplyAllowed(finalAllowed);
    }
}
