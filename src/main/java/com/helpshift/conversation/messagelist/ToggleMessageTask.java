/*
 * Shows or hides one message. If the timeline holds it, it is removed through RemoveMessagesTask
 * run inline; otherwise it is inserted and regrouped, followed by a full data refresh. The footer
 * is notified in both cases, so a removal notifies it twice.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;
import com.helpshift.conversation.activeconversation.message.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ToggleMessageTask extends DomainTask {

    final MessageTimeline messageList;
    final Message message;

    ToggleMessageTask(MessageTimeline messageList, Message message) {
        this.messageList = messageList;
        this.message = message;
    }

    @Override
    public void execute() {
        if (messageList.messages.contains(message)) {
            new RemoveMessagesTask(messageList, Collections.singletonList(message)).execute();
        } else {
            messageList.insertMessage(message);
            // A mutable one-element list is handed to grouping, and the list it returns is not
            // used here.
            final List<Message> tempList = new ArrayList<>(Collections.singletonList(message));
            messageList.groupConsecutiveMessages(tempList);
            messageList.notifyDataChanged();
        }
        messageList.notifyFooterChanged();
    }
}
