/*
 * Applies a requested sending state to the conversation screen while a view is attached. The flag
 * only takes effect when the current conversation allows sending: for example, flag true on a
 * conversation that disallows sending still sets sending to false.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;
import com.helpshift.conversation.controller.Conversation;

class UpdateFlagTask extends DomainTask {
    final ConversationScreenModel viewModel;
    final boolean flag;

    UpdateFlagTask(ConversationScreenModel viewModel, boolean flag) {
        this.viewModel = viewModel;
        this.flag = flag;
    }

    @Override
    public void run() {
        if(viewModel.view != null) {
            boolean sending = false;
            final Conversation conversation = viewModel.presenter.getCurrentConversation();
            if (conversation.isSendingAllowed()) {
                sending = flag;
            }
            viewModel.setSending(sending);
        }
    }
}
