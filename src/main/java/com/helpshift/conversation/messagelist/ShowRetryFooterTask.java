/*
 * Shows the network error footer with type 1, the type ShowNetworkFooterTask picks without
 * network, but leaves input enabled as it was; does nothing without a view.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;

class ShowRetryFooterTask extends DomainTask {
    final ConversationViewModel viewModel;

    ShowRetryFooterTask(ConversationViewModel viewModel) {
        super();
        this.viewModel = viewModel;
    }

    @Override
    public void execute() {
        if (viewModel.getConversationView() != null) {
            viewModel.getConversationView().showNetworkErrorFooter(1);
        }
    }
}
