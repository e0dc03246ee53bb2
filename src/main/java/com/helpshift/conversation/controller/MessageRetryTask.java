package com.helpshift.conversation.controller;

import com.helpshift.common.exception.NetworkException;
import com.helpshift.common.exception.RootAPIException;
import com.helpshift.conversation.activeconversation.message.RetryableMessageDM;
import com.helpshift.conversation.dto.IssueState;

/**
 * Retries sending one message, using the conversation's platform.
 */
class MessageRetryTask extends com.helpshift.common.domain.DomainTask {
    final Conversation conversation;
    final RetryableMessageDM retrier;

    MessageRetryTask(Conversation conversation, RetryableMessageDM retrier) {
        this.conversation = conversation;
        this.retrier = retrier;
    }

    @Override
    public void execute() {
        try {
            retrier.retry(conversation.platform, conversation);
        } catch (RootAPIException e) {
            // An archived conversation is marked ARCHIVED and the error is swallowed. Any other
            // RootAPIException propagates.
            if (e.exceptionType == NetworkException.CONVERSATION_ARCHIVED) {
                conversation.setIssueState(IssueState.ARCHIVED);
            } else {
                throw e;
            }
        }
    }
}
