package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;

class ShowOfflineFooterTask extends DomainTask {
    final ConversationViewModel presenter;

    ShowOfflineFooterTask(ConversationViewModel viewModel) {
        super();
        this.presenter = viewModel;
    }

    @Override
    public void execute() {
        if (presenter.getConversationView() != null) {
            // Always footer type 2, unlike the retry footer's type 1.
            presenter.getConversationView().showNetworkErrorFooter(2);
        }
    }
}
