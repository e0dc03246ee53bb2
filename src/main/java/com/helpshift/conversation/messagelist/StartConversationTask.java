/*
 * Does nothing unless the view model is ready. When search is requested, it may show matching
 * conversations instead of starting one. Otherwise it shows the footer and creates a conversation
 * from the input text, email, name and draft attachment.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;
import com.helpshift.util.Logger;
import java.util.ArrayList;

class StartConversationTask extends DomainTask {
    final NewConversationViewModel viewModel;
    final boolean search;

    StartConversationTask(NewConversationViewModel viewModel, boolean search) {
        this.viewModel = viewModel;
        this.search = search;
    }

    @Override
    public void run() {
        if (viewModel.isReady()) {
            // With search set and search active, matching conversations are shown instead of
            // creating a new one. An empty result falls through to creation.
            if (search && viewModel.isSearchActive()) {
                ArrayList searchResults = viewModel.repository.searchConversations(viewModel.inputText.getText());
                // For example, two matches show the result list and return before creation, and
                // the return happens even when viewRef holds no view.
                if (searchResults.size() > 0) {
                    if (viewModel.viewRef.get() != null) {
                        viewModel.viewRef.get().showSearchResultFragment(searchResults);
                    }
                    return;
                }
            }

            Logger.debug("Helpshift_NewConvVM", "Creating new conversation");
            viewModel.footer.setVisible(true);
            // The fields are read at this moment, so their latest values go into the new
            // conversation.
            viewModel.repository.createConversation(viewModel.inputText.getText(), viewModel.emailField.getText(), viewModel.nameField.getText(), viewModel.draftHolder.getDraft());
        }
    }
}
