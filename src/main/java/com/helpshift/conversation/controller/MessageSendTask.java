package com.helpshift.conversation.controller;

import com.helpshift.common.exception.NetworkException;
import com.helpshift.common.exception.RootAPIException;
import com.helpshift.conversation.activeconversation.message.SendableMessageDM;
import com.helpshift.conversation.dto.IssueState;

/**
 * Sends one outgoing message, using the conversation's platform.
 */
class MessageSendTask extends com.helpshift.common.domain.DomainTask {
    final Conversation conversation;
    final SendableMessageDM sender;

    MessageSendTask(Conversation conversation, SendableMessageDM sender) {
        this.conversation = conversation;
        this.sender = sender;
    }

    @Override
    public void execute() {
        try {
            sender.send(conversation.platform, conversation);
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
