package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;

class HideNetworkFooterTask extends DomainTask {
    final ConversationViewModel presenter;

    HideNetworkFooterTask(ConversationViewModel viewModel) {
        super();
        this.presenter = viewModel;
    }

    @Override
    public void execute() {
        // Skipped if no view is attached.
        if (presenter.getConversationView() != null) {
            presenter.getConversationView().hideNetworkErrorFooter();
        }
    }
}
