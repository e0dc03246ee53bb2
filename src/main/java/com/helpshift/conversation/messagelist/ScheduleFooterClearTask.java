/*
 * Does not hide the footer itself; it passes a ClearFooterTask, which does the hiding, to the
 * repository's execute.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;

class ScheduleFooterClearTask extends DomainTask {
    final NewConversationViewModel viewModel;

    ScheduleFooterClearTask(NewConversationViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void run() {
        viewModel.repository.execute(new ClearFooterTask(this));
    }
}
