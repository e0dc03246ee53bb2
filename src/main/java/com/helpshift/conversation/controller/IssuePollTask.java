package com.helpshift.conversation.controller;

/**
 * Polls the conversation once for each execution.
 */
class IssuePollTask extends com.helpshift.common.domain.DomainTask {
    final ConversationDM conversation;

    IssuePollTask(ConversationDM conversation) {
        this.conversation = conversation;
    }

    @Override
    public void execute() {
        conversation.poll();
    }
}
