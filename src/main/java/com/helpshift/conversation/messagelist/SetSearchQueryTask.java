package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;

class SetSearchQueryTask extends DomainTask {
    final NewConversationViewModel viewModel;
    final String query;

    SetSearchQueryTask(NewConversationViewModel viewModel, String query) {
        this.viewModel = viewModel;
        this.query = query;
    }

    @Override
    public void run() {
        // The query kept here is later passed to createConversation by StartConversationTask.
        viewModel.searchField.setText(query);
    }
}
