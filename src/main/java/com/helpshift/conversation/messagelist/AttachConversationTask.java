/*
 * Takes the presenter's current conversation and hands it to the UI binder. Attaching sets the
 * reply bar's visibility from whether sending is allowed, and binding then switches the footer if
 * the conversation is closed.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;
import com.helpshift.conversation.controller.Conversation;

class AttachConversationTask extends DomainTask {
    final ConversationScreenModel viewModel;

    AttachConversationTask(ConversationScreenModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void run() {
        final Conversation conversation = viewModel.presenter.getCurrentConversation();
        viewModel.uiBinder.attachConversation(conversation);
        viewModel.uiBinder.bindConversation(conversation);
    }
}
