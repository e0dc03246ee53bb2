/*
 * Disables reply input first, even with no view attached, then shows the network error footer when
 * a view exists.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;

class ShowNetworkFooterTask extends DomainTask {
    final ConversationViewModel viewModel;

    ShowNetworkFooterTask(ConversationViewModel viewModel) {
        super();
        this.viewModel = viewModel;
    }

    @Override
    public void execute() {
        viewModel.setInputEnabled(false);
        if (viewModel.getConversationView() != null) {
            // Footer type is 1 when the view model reports no network and 0 otherwise.
            int type = !viewModel.networkAvailable ? 1 : 0;
            viewModel.getConversationView().showNetworkErrorFooter(type);
        }
    }
}
