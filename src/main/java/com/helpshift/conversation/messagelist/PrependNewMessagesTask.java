/*
 * Puts a non-empty batch of messages at the front of the timeline, treating the batch's last
 * element as its newest. Separators are created between that newest message and the timeline's
 * previous oldest entry. Separators at the seam are then repaired, and either a full refresh or a
 * range refresh follows.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.ListUtils;
import com.helpshift.common.domain.DomainTask;
import com.helpshift.conversation.activeconversation.message.Message;
import com.helpshift.conversation.activeconversation.message.SpecialMessage;
import com.helpshift.util.Pair;

import java.util.List;

class PrependNewMessagesTask extends DomainTask {
    final MessageTimeline messageList;
    final List<Message> messages;

    PrependNewMessagesTask(MessageTimeline messageList, List<Message> messages) {
        this.messageList = messageList;
        this.messages = messages;
    }

    @Override
    public void execute() {
        final Message newestMessage = messages.get(messages.size() - 1);
        Message oldestOldMessage = null;
        if (!ListUtils.isEmpty(messageList.messages)) {
            oldestOldMessage = messageList.messages.get(0);
        }
        final boolean showConversationInfo = messageList.taskQueue.getSettings().getBoolean("showConversationInfoScreen");
        List<SpecialMessage> separatedMessages = messageList.createSeparatorsBetween(newestMessage, oldestOldMessage, false, showConversationInfo);
        // Separators go after the batch so they sit between it and the old entries; this changes
        // the messages list the task was given.
        messages.addAll(separatedMessages);
        int messagesAdded = messages.size();
        messageList.messages.addAll(0, messages);
        if (messageList.listener != null) {
            messageList.listener.appendMessages(0, messagesAdded);
        }
        // The last prepended entry sits at the seam with the old head. For example, 3 messages
        // plus 1 separator give index 3, and the range 3 to 4 covers it and the former first
        // entry.
        int latestSeparatorIndex = messagesAdded - 1;
        final boolean separatorChanged = messageList.fixSeparatorsAt(latestSeparatorIndex);
        final Pair<Integer, Integer> range = messageList.updateRange(messageList.messages, latestSeparatorIndex, latestSeparatorIndex + 1);
        // A changed separator redraws the whole list; otherwise only the updated range is redrawn,
        // when there is one.
        if (separatorChanged) {
            messageList.notifyDataChanged();
        } else if (range != null) {
            messageList.notifyRangeChanged(range);
        }
    }
}
