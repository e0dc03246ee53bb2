package com.helpshift.conversation.inbox;

import com.helpshift.common.domain.DomainTask;
import com.helpshift.conversation.controller.Conversation;

class SendTask extends DomainTask {

    final ConversationSession conversation;
    final Conversation rootConversation;

    SendTask(ConversationSession conversation, Conversation rootConversation) {
        this.conversation = conversation;
        this.rootConversation = rootConversation;
    }

    /**
     * Reads pendingMessage when the task runs, not when it was created.
     */
    @Override
    public void run() {
        conversation.platform.send(rootConversation.pendingMessage);
    }
}
