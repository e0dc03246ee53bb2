/*
 * Copies a typed email into the view model's email field, as a task queued with runSerial so it
 * stays in order with the form's other edits.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;

class SetEmailTask extends DomainTask {
    final NewConversationViewModel viewModel;
    final String email;

    SetEmailTask(NewConversationViewModel viewModel, String email) {
        this.viewModel = viewModel;
        this.email = email;
    }

    @Override
    public void run() {
        // The email kept here is later passed to createConversation by StartConversationTask.
        viewModel.emailField.setText(email);
    }
}
