package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;

class ShowRetryFooterTask extends DomainTask {
    final ConversationViewModel presenter;

    ShowRetryFooterTask(ConversationViewModel viewModel) {
        super();
        this.presenter = viewModel;
    }

    @Override
    public void execute() {
        if (presenter.getConversationView() != null) {
            // Always footer type 1, the same value the network footer uses when the network is
            // down.
            presenter.getConversationView().showNetworkErrorFooter(1);
        }
    }
}
