/*
 * Sends the draft image with its text through the presenter's current conversation. Both are fixed
 * at construction, so a different text needs a new task.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;
import com.helpshift.conversation.dto.ImageAttachment;

class SendAttachmentTask extends DomainTask {
    final ConversationScreenModel viewModel;
    final ImageAttachment draft;
    final String text;

    SendAttachmentTask(ConversationScreenModel viewModel, ImageAttachment draft, String text) {
        this.viewModel = viewModel;
        this.draft = draft;
        this.text = text;
    }

    @Override
    public void run() {
        viewModel.presenter.getCurrentConversation().sendAttachment(draft, text);
    }
}
