package com.helpshift.conversation.messagelist;

import com.helpshift.conversation.activeconversation.message.Message;
import com.helpshift.conversation.model.Issue;

import java.util.Comparator;

/**
 * Orders messages by their issue's order, then by epoch time.
 */
class MessageOrderComparator implements Comparator<Message> {
    final MessageTimeline messageList;

    MessageOrderComparator(MessageTimeline messageList) {
        this.messageList = messageList;
    }

    @Override
    public int compare(Message message1, Message message2) {
        Issue issue1 = messageList.getIssue(message1.conversationLocalId);
        Issue issue2 = messageList.getIssue(message2.conversationLocalId);
        // An issue the timeline does not know yet (one of an older page, before setIssues) comes
        // before every known one; its messages then go by epoch time like the others.
        int order1 = issue1 != null ? issue1.order : -1;
        int order2 = issue2 != null ? issue2.order : -1;
        if (order1 < order2) {
            return -1;
        }
        if (order1 > order2) {
            return 1;
        }

        long time1 = message1.getEpochTime();
        long time2 = message2.getEpochTime();
        if (time1 > time2) {
            return 1;
        }

        if (time1 < time2) {
            return -1;
        }
        return 0;
    }
}
