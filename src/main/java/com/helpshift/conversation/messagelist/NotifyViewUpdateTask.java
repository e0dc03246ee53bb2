/*
 * Only asks the presenter to schedule a fetch; this task does not touch the view.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;

class NotifyViewUpdateTask extends DomainTask {
    final ConversationScreenModel viewModel;

    NotifyViewUpdateTask(ConversationScreenModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void run() {
        viewModel.presenter.scheduleFetch();
    }
}
