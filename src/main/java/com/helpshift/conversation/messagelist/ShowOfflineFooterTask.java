/*
 * Shows the network error footer with type 2 when a view is attached; unlike ShowNetworkFooterTask
 * it leaves reply input untouched.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;

class ShowOfflineFooterTask extends DomainTask {
    final ConversationViewModel viewModel;

    ShowOfflineFooterTask(ConversationViewModel viewModel) {
        super();
        this.viewModel = viewModel;
    }

    @Override
    public void execute() {
        if (viewModel.getConversationView() != null) {
            viewModel.getConversationView().showNetworkErrorFooter(2);
        }
    }
}
