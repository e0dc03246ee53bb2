package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;

class SetTitleTask extends DomainTask {
    final NewConversationViewModel viewModel;
    final String title;

    SetTitleTask(NewConversationViewModel viewModel, String title) {
        this.viewModel = viewModel;
        this.title = title;
    }

    @Override
    public void run() {
        // The title kept here is later passed to createConversation by StartConversationTask.
        viewModel.titleField.setText(title);
    }
}
