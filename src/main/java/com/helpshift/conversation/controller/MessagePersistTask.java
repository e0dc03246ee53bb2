package com.helpshift.conversation.controller;

import com.helpshift.conversation.activeconversation.message.PersistableMessageDM;

/**
 * Persists one message for the conversation. Exceptions propagate to whoever runs the task.
 */
class MessagePersistTask extends com.helpshift.common.domain.DomainTask {
    final Conversation conversation;
    final PersistableMessageDM persister;

    MessagePersistTask(Conversation conversation, PersistableMessageDM persister) {
        this.conversation = conversation;
        this.persister = persister;
    }

    @Override
    public void execute() {
        persister.persist(conversation.platform, conversation);
    }
}
