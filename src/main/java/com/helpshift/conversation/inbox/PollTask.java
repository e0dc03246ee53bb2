/*
 * Loads every stored conversation of the session's account, initialises each one with the
 * session's platform, domain and account, and calls requestSync on each one that has no pending
 * sync.
 */
package com.helpshift.conversation.inbox;

import com.helpshift.common.domain.DomainTask;
import com.helpshift.conversation.controller.Conversation;

import java.util.List;

class PollTask extends DomainTask {

    final ConversationSession session;

    PollTask(ConversationSession session) {
        this.session = session;
    }

    @Override
    public void run() {
        List<Conversation> conversations = session.store.getConversations(session.account.getId());
        for (Conversation conversation : conversations) {
            conversation.init(session.platform, session.domain, session.account);
            if (conversation.hasPendingSync()) {
                continue;
            }
            conversation.requestSync();
        }
    }
}
