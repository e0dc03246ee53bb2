package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;
import com.helpshift.conversation.activeconversation.message.Message;

import java.util.List;

class InsertMessagesTask extends DomainTask {

    final MessageTimeline messageList;
    final List<Message> messages;

    InsertMessagesTask(MessageTimeline messageList, List<Message> messages) {
        this.messageList = messageList;
        this.messages = messages;
    }

    @Override
    public void execute() {
        final Message lastMessage = messageList.getMessageAt(messageList.messages.size() - 1);
        // Messages must be non-empty; their runs are grouped first, as loadMessages does. If the
        // last loaded message is not newer than the first incoming one, appendNewMessages is used;
        // otherwise addAllMessages puts each where its time belongs.
        final List<Message> grouped = messageList.groupConsecutiveMessages(messages);
        if (lastMessage != null && lastMessage.getEpochTime() <= grouped.get(0).getEpochTime()) {
            messageList.appendNewMessages(grouped);
        } else {
            messageList.addAllMessages(grouped);
        }
        messageList.notifyFooterChanged();
    }
}
