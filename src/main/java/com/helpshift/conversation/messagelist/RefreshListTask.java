/*
 * Rebuilds the view model's message list and tells the view to redraw, but only while a view is
 * attached. Outside bot mode it also re-enables input; in bot mode input stays as it was. The
 * network error footer is hidden last.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;

class RefreshListTask extends DomainTask {
    final ConversationViewModel viewModel;

    RefreshListTask(ConversationViewModel viewModel) {
        super();
        this.viewModel = viewModel;
    }

    @Override
    public void execute() {
        if (viewModel.view == null) {
            return;
        }
        viewModel.updateMessageList();
        viewModel.view.notifyRefreshList();
        if (!viewModel.botMode) {
            viewModel.setInputEnabled(true);
        }
        viewModel.getConversationView().hideNetworkErrorFooter();
    }
}
