package com.helpshift.conversation.controller;

import com.helpshift.conversation.activeconversation.message.StorableMessageDM;

/**
 * Stores one message for the conversation. Exceptions propagate to whoever runs the task.
 */
class MessageStoreTask extends com.helpshift.common.domain.DomainTask {
    final Conversation conversation;
    final StorableMessageDM store;

    MessageStoreTask(Conversation conversation, StorableMessageDM store) {
        this.conversation = conversation;
        this.store = store;
    }

    @Override
    public void execute() {
        store.store(conversation.platform, conversation);
    }
}
