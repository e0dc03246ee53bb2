/*
 * Sets the view model's search flag and asks the repository to refresh conversations only when
 * isSearchActive then reports true. Turning search off triggers no refresh.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;

class SetFlagAndRefreshTask extends DomainTask {
    final NewConversationViewModel viewModel;
    final boolean flag;

    SetFlagAndRefreshTask(NewConversationViewModel viewModel, boolean flag) {
        this.viewModel = viewModel;
        this.flag = flag;
    }

    @Override
    public void run() {
        viewModel.searchActive = flag;
        if(viewModel.isSearchActive()) {
            viewModel.repository.refreshConversations();
        }
    }
}
