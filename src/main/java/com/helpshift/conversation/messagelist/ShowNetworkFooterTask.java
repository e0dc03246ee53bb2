package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;

class ShowNetworkFooterTask extends DomainTask {
    final ConversationViewModel presenter;

    ShowNetworkFooterTask(ConversationViewModel presenter) {
        super();
        this.presenter = presenter;
    }

    @Override
    public void execute() {
        // Input is disabled even when no view is attached.
        presenter.setInputEnabled(false);
        if (presenter.getConversationView() != null) {
            // 1 when the network is unavailable, otherwise 0.
            int type = !presenter.networkAvailable ? 1 : 0;
            presenter.getConversationView().showNetworkErrorFooter(type);
        }
    }
}
