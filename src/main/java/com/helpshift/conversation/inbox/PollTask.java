package com.helpshift.conversation.inbox;

import com.helpshift.common.domain.DomainTask;
import com.helpshift.conversation.controller.Conversation;

import java.util.List;

class PollTask extends DomainTask {

    final ConversationSession conversation;

    PollTask(ConversationSession conversation) {
        this.conversation = conversation;
    }

    /**
     * Asks each stored conversation of the account to sync, skipping any that already has a sync
     * pending. Each one is initialised before it is checked.
     */
    @Override
    public void run() {
        List<Conversation> conversations = conversation.store.getConversations(conversation.account.getId());
        for (Conversation conv : conversations) {
            conv.init(conversation.platform, conversation.domain, conversation.account);
            if (conv.hasPendingSync()) {
                continue;
            }
            conv.requestSync();
        }
    }
}
