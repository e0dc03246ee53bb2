/*
 * Passes the flag unchanged to the repository's setFlag. Unlike SetFlagAndRefreshTask, it leaves
 * the view model's search flag alone and refreshes nothing.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;

class SetFlagTask extends DomainTask {
    final NewConversationViewModel viewModel;
    final boolean flag;

    SetFlagTask(NewConversationViewModel viewModel, boolean flag) {
        this.viewModel = viewModel;
        this.flag = flag;
    }

    @Override
    public void run() {
        viewModel.repository.setFlag(flag);
    }
}
