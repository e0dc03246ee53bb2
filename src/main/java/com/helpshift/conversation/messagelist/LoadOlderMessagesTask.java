/*
 * Runs as a queued task that adds earlier separator entries above the oldest loaded message. It
 * does nothing when the timeline is empty, when the timeline reports that all messages are loaded,
 * or when no entries come back. Otherwise the entries are inserted at the front, and the listener
 * is told how many rows were added at position 0.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.ListUtils;
import com.helpshift.common.domain.DomainTask;
import com.helpshift.conversation.activeconversation.message.Message;
import com.helpshift.conversation.activeconversation.message.SpecialMessage;

import java.util.List;

class LoadOlderMessagesTask extends DomainTask {

    final MessageTimeline messageList;

    LoadOlderMessagesTask(MessageTimeline messageList) {
        this.messageList = messageList;
    }

    @Override
    public void execute() {
        if (messageList.messages.size() == 0) {
            return;
        }
        final Message oldestLoadedMessage = messageList.messages.get(0);
        if (messageList.isAllMessagesLoaded(oldestLoadedMessage)) {
            return;
        }
        final boolean showConversationInfo = messageList.taskQueue.getSettings().getBoolean("showConversationInfoScreen");
        List<SpecialMessage> olderMessages = messageList.createSeparatorsBetween(null, oldestLoadedMessage, true, showConversationInfo);
        if (ListUtils.isEmpty(olderMessages)) {
            return;
        }
        // The entries are inserted before the listener is notified, so the range it receives
        // matches the list it reads.
        messageList.messages.addAll(0, olderMessages);
        if (messageList.listener != null) {
            messageList.listener.appendMessages(0, olderMessages.size());
        }
    }
}
