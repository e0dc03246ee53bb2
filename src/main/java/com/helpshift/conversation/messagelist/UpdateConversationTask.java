/*
 * Applies an update to one message of a conversation held by the presenter: it finds the
 * conversation by local id, then passes message id, reply and request id to its updateMessage.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;
import com.helpshift.conversation.controller.Conversation;

import java.util.Iterator;

class UpdateConversationTask extends DomainTask {
    final ConversationViewModel viewModel;
    final Long conversationId;
    final String messageId;
    final String reply;
    final String requestId;

    UpdateConversationTask(ConversationViewModel viewModel, Long conversationId, String messageId, String reply, String requestId) {
        super();
        this.viewModel = viewModel;
        this.conversationId = conversationId;
        this.messageId = messageId;
        this.reply = reply;
        this.requestId = requestId;
    }

    @Override
    public void execute() {
        // Linear scan that stops at the first conversation whose local id equals the target; when
        // nothing matches, the update is dropped without any error.
        Iterator<Conversation> it = viewModel.presenter.getConversations().iterator();
        Conversation conversation = null;
        while (it.hasNext()) {
            Conversation c = it.next();
            if (c.localId.equals(conversationId)) {
                conversation = c;
                break;
            }
        }
        if (conversation != null) {
            conversation.updateMessage(messageId, reply, requestId);
        }
    }
}
