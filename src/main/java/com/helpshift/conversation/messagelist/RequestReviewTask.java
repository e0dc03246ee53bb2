/*
 * Handles a review request message. When a non-blank review URL is configured, it records the
 * request and queues OpenReviewStoreTask on the UI. In every case it then passes the message to
 * the current conversation.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.StringUtils;
import com.helpshift.common.domain.DomainTask;
import com.helpshift.conversation.activeconversation.message.ReviewRequestMessage;

class RequestReviewTask extends DomainTask {
    final ConversationScreenModel viewModel;
    final ReviewRequestMessage message;

    RequestReviewTask(ConversationScreenModel viewModel, ReviewRequestMessage message) {
        this.viewModel = viewModel;
        this.message = message;
    }

    @Override
    public void run() {
        String reviewUrl = viewModel.settings.getString("reviewUrl");
        // trim needs a non-null setting. A value of only spaces becomes empty, so neither the flag
        // nor the store opening happens.
        reviewUrl = reviewUrl.trim();
        if(!StringUtils.isEmpty(reviewUrl)) {
            viewModel.settings.setReviewRequested(true);
            viewModel.taskQueue.runOnUI(new OpenReviewStoreTask(this, reviewUrl));
        }
        viewModel.presenter.getCurrentConversation().requestReview(message);
    }
}
