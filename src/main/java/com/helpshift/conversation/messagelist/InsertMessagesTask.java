package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;
import com.helpshift.conversation.activeconversation.message.Message;

import java.util.List;

class InsertMessagesTask extends DomainTask {

    final MessageTimeline messageList;
    final List messages;

    InsertMessagesTask(MessageTimeline messageList, List messages) {
        this.messageList = messageList;
        this.messages = messages;
    }

    @Override
    public void execute() {
        final Message lastMessage = messageList.getMessageAt(messageList.messages.size() - 1);
        // Messages must be non-empty. If the last loaded message is newer than the first incoming
        // one, appendNewMessages is used; otherwise addAllMessages.
        if (lastMessage != null && lastMessage.getEpochTime() > ((Message) messages.get(0)).getEpochTime()) {
            messageList.appendNewMessages(messages);
        } else {
            messageList.addAllMessages(messages);
        }
        messageList.groupConsecutiveMessages(messages);
        messageList.notifyItemsChanged();
    }
}
