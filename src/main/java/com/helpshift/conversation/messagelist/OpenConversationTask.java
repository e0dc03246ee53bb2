/*
 * Runs after a conversation is created and either opens it or leaves the form, depending on two
 * config flags. Nothing happens if viewRef no longer holds a view.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;

class OpenConversationTask extends DomainTask {
    final NewConversationViewModel viewModel;
    final long conversationId;

    OpenConversationTask(NewConversationViewModel viewModel, long conversationId) {
        this.viewModel = viewModel;
        this.conversationId = conversationId;
    }

    @Override
    public void run() {
        if (viewModel.viewRef.get() != null) {
            NewConversationView view = viewModel.viewRef.get();

            // Both flags must agree to open the conversation. For example, if both flags are true,
            // the view shows the started message and exits instead.
            if (viewModel.config.getBoolean("gotoConversationAfterContactUs")
                    && !viewModel.config.getBoolean("disableInAppConversation")) {
                view.gotoConversation(conversationId);

            } else {
                view.showConversationStartedMessage();
                view.exit();
            }
        }
    }
}
