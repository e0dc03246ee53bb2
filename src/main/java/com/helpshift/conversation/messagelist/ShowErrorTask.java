/*
 * Shows an error screen on the new-conversation view for RootAPIException failures, passing along
 * the exception's type. Any other exception, or a missing view, is ignored without showing
 * anything.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;
import com.helpshift.common.exception.RootAPIException;

class ShowErrorTask extends DomainTask {
    final NewConversationViewModel viewModel;
    final Exception exception;

    ShowErrorTask(NewConversationViewModel viewModel, Exception exception) {
        this.viewModel = viewModel;
        this.exception = exception;
    }

    @Override
    public void run() {
        if (exception instanceof RootAPIException) {
            RootAPIException rootAPIException = (RootAPIException)exception;
            if (viewModel.viewRef.get() != null) {
                viewModel.viewRef.get().showErrorView(rootAPIException.exceptionType);
            }
        }
    }
}
