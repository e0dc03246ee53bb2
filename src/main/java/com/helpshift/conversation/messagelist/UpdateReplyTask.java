/*
 * Puts new text into the input widget and notifies the repository only when the text differs from
 * the old value.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;

class UpdateReplyTask extends DomainTask {
    final NewConversationViewModel viewModel;
    final String newText;

    UpdateReplyTask(NewConversationViewModel viewModel, String newText) {
        this.viewModel = viewModel;
        this.newText = newText;
    }

    @Override
    public void run() {
        String oldText = viewModel.inputText.getText();
        viewModel.inputText.setText(newText);
        // oldText must be non-null here. For example, "hi" to "hi" skips updateReply, while "hi"
        // to "hii" calls it.
        if(!oldText.equals(newText)) {
            viewModel.repository.updateReply(viewModel.inputText);
        }
    }
}
