/*
 * Hides the network error footer on the conversation view, and does nothing when no view is
 * attached.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;

class HideNetworkFooterTask extends DomainTask {
    final ConversationViewModel viewModel;

    HideNetworkFooterTask(ConversationViewModel viewModel) {
        super();
        this.viewModel = viewModel;
    }

    @Override
    public void execute() {
        if (viewModel.getConversationView() != null) {
            viewModel.getConversationView().hideNetworkErrorFooter();
        }
    }
}
