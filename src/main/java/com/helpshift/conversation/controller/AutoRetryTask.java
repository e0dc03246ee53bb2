package com.helpshift.conversation.controller;

import com.helpshift.common.AutoRetryFailedEventDM;
import com.helpshift.common.exception.ExceptionType;
import com.helpshift.common.exception.NetworkException;
import com.helpshift.common.exception.RootAPIException;

/**
 * Runs another task and schedules a conversation auto-retry when it fails with a retriable
 * RootAPIException.
 */
class AutoRetryTask extends com.helpshift.common.domain.DomainTask {
    final Conversation conversation;
    final com.helpshift.common.domain.DomainTask task;

    AutoRetryTask(Conversation conversation,
                  com.helpshift.common.domain.DomainTask task) {
        this.conversation = conversation;
        this.task = task;
    }

    @Override
    public void execute() {
        try {
            task.execute();
        } catch (RootAPIException e) {
            ExceptionType exceptionType = e.exceptionType;
            // Non-retriable and user-precondition failures are swallowed here. All others schedule
            // a retry and are rethrown. Other exception types propagate without a retry.
            if(exceptionType != NetworkException.NON_RETRIABLE && exceptionType != NetworkException.USER_PRE_CONDITION_FAILED) {
                conversation.domain.getAutoRetryFailedEventDM()
                        .scheduleRetry(AutoRetryFailedEventDM.EventType.CONVERSATION, e.getServerStatusCode());
                throw e;
            }
        }
    }
}
