/*
 * Opens the app review store at the URL chosen by RequestReviewTask, reaching the view through
 * that task's view model. It skips when no view is attached.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;
import com.helpshift.conversation.controller.ConversationView;

class OpenReviewStoreTask extends DomainTask {
    final RequestReviewTask task;
    final String url;

    OpenReviewStoreTask(RequestReviewTask task, String url) {
        this.task = task;
        this.url = url;
    }

    @Override
    public void run() {
        ConversationView conversationView = task.viewModel.view;
        if (conversationView != null) {
            conversationView.openAppReviewStore(url);
        }
    }
}
