/*
 * Sends the text captured at construction as a reply on the presenter's current conversation.
 * Empty text is not filtered here.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;

class SendReplyTask extends DomainTask {
    final ConversationScreenModel viewModel;
    final String text;

    SendReplyTask(ConversationScreenModel viewModel, String text) {
        this.viewModel = viewModel;
        this.text = text;
    }

    @Override
    public void run() {
        viewModel.presenter.getCurrentConversation().sendReply(text);
    }
}
