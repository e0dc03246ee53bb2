package com.helpshift.conversation.controller;

import com.helpshift.common.exception.NetworkException;
import com.helpshift.common.exception.RootAPIException;
import com.helpshift.conversation.activeconversation.message.ReplyStateMessageDM;
import com.helpshift.conversation.activeconversation.message.SendableMessageDM;
import com.helpshift.conversation.dto.IssueState;

/**
 * Sends a message and then updates the reply state. An archived conversation is marked ARCHIVED
 * instead of failing.
 */
class ArchiveAwareSendTask extends com.helpshift.common.domain.DomainTask {
    final Conversation conversation;
    final SendableMessageDM sender;
    final ReplyStateMessageDM notifier;

    ArchiveAwareSendTask(Conversation conversation, SendableMessageDM sender,
                         ReplyStateMessageDM notifier) {
        this.conversation = conversation;
        this.sender = sender;
        this.notifier = notifier;
    }

    @Override
    public void execute() {
        try {
            sender.send(conversation.platform, conversation);
            notifier.setReplyEnabled(conversation.isReplyEnabled);
        } catch (RootAPIException e) {
            if (e.exceptionType != NetworkException.CONVERSATION_ARCHIVED) {
                // On any other failure, replies are re-enabled before the exception is rethrown.
                notifier.setReplyEnabled(true);
                throw e;
            }

            // When archived, the exception is swallowed and the reply state is left as it was.
            conversation.setIssueState(IssueState.ARCHIVED);
        }
    }
}
