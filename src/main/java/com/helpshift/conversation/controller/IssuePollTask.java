package com.helpshift.conversation.controller;

/**
 * Polls the conversation once for each execution.
 */
class IssuePollTask extends com.helpshift.common.domain.DomainTask {
    final Conversation conversation;

    IssuePollTask(Conversation conversation) {
        this.conversation = conversation;
    }

    @Override
    public void execute() {
        conversation.poll();
    }
}
