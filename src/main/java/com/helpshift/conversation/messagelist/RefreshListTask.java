package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;

class RefreshListTask extends DomainTask {
    final ConversationViewModel presenter;

    RefreshListTask(ConversationViewModel presenter) {
        super();
        this.presenter = presenter;
    }

    @Override
    public void execute() {
        // With no renderer nothing is refreshed, not even the footer.
        if (presenter.renderer == null) {
            return;
        }
        // The message list is updated before the renderer is told to refresh.
        presenter.updateMessageList();
        presenter.renderer.notifyRefreshList();
        // In bot mode the input is left as it is.
        if (!presenter.botMode) {
            presenter.setInputEnabled(true);
        }
        presenter.getConversationView().hideNetworkErrorFooter();
    }
}
