package com.helpshift.conversation.controller;

import com.helpshift.conversation.activeconversation.message.UpdatableMessageDM;

/**
 * Updates one message for the conversation. Exceptions propagate to whoever runs the task.
 */
class MessageUpdateTask extends com.helpshift.common.domain.DomainTask {
    final Conversation conversation;
    final UpdatableMessageDM updater;

    MessageUpdateTask(Conversation conversation,
                      UpdatableMessageDM updater) {
        this.conversation = conversation;
        this.updater = updater;
    }

    @Override
    public void execute() {
        updater.update(conversation.platform, conversation);
    }
}
