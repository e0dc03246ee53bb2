/*
 * Hands the conversation's pendingMessage to the platform's send. The field is read when the task
 * runs, not when the task is created.
 */
package com.helpshift.conversation.inbox;

import com.helpshift.common.domain.DomainTask;
import com.helpshift.conversation.controller.Conversation;

class SendTask extends DomainTask {

    final ConversationSession session;
    final Conversation conversation;

    SendTask(ConversationSession session, Conversation conversation) {
        this.session = session;
        this.conversation = conversation;
    }

    @Override
    public void run() {
        session.platform.send(conversation.pendingMessage);
    }
}
