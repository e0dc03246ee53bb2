/*
 * Hides the new-conversation footer, reaching the view model through the ScheduleFooterClearTask
 * that queued this task.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;

class ClearFooterTask extends DomainTask {
    final ScheduleFooterClearTask task;

    ClearFooterTask(ScheduleFooterClearTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.viewModel.footer.setVisible(false);
    }
}
