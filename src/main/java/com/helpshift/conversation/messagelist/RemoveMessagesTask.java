/*
 * Removes each listed message that the timeline holds and skips the rest. After each removal,
 * separators are repaired and the range around the gap is refreshed before the next lookup.
 * Listeners get one data notification and one footer notification only if something was removed.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;
import com.helpshift.conversation.activeconversation.message.Message;

import java.util.List;

class RemoveMessagesTask extends DomainTask {

    final MessageTimeline messageList;
    final List<Message> messages;

    RemoveMessagesTask(MessageTimeline messageList, List<Message> messages) {
        this.messageList = messageList;
        this.messages = messages;
    }

    @Override
    public void execute() {
        boolean hasRemoved = false;
        for (Message message : messages) {
            int index = messageList.messages.indexOf(message);
            if (index == -1) {
                continue;
            }
            hasRemoved = true;
            messageList.messages.remove(index);
            // Fix separators
            messageList.fixSeparatorsAt(index - 1);
            messageList.updateRange(messageList.messages, index - 1, index + 1);
        }
        if (hasRemoved) {
            messageList.notifyDataChanged();
            messageList.notifyFooterChanged();
        }
    }
}
