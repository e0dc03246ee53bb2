/*
 * Copies a typed name into the view model's name field, as a task queued with runSerial so it
 * stays in order with the form's other edits.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;

class SetNameTask extends DomainTask {
    final NewConversationViewModel viewModel;
    final String name;

    SetNameTask(NewConversationViewModel viewModel, String name) {
        this.viewModel = viewModel;
        this.name = name;
    }

    @Override
    public void run() {
        // The name kept here is later passed to createConversation by StartConversationTask.
        viewModel.nameField.setText(name);
    }
}
