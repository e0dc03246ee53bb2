/*
 * Tells the new-conversation view about an authentication failure if viewRef still holds one. With
 * no view, the failure is dropped.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;

class NotifyAuthFailureOnUiTask extends DomainTask {
    final NewConversationViewModel viewModel;

    NotifyAuthFailureOnUiTask(NewConversationViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void run() {
        if (viewModel.viewRef.get() != null) {
            viewModel.viewRef.get().onAuthenticationFailure();
        }
    }
}
