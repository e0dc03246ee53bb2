package com.helpshift.conversation.messagelist;

import com.helpshift.conversation.activeconversation.message.Message2;
import com.helpshift.conversation.model.Issue;

import java.util.Comparator;

/**
 * Orders messages by their issue's order, then by epoch time.
 */
class MessageOrderComparator implements Comparator<Message2> {
    final MessageTimeline messageList;

    MessageOrderComparator(MessageTimeline messageList) {
        this.messageList = messageList;
    }

    @Override
    public int compare(Message2 message1, Message2 message2) {
        Issue info1 = messageList.getIssue(message1.conversationLocalId.longValue());
        Issue info2 = messageList.getIssue(message2.conversationLocalId.longValue());
        // If either issue is unknown the result is 0, so such messages compare equal to every
        // other message.
        if (info1 != null && info2 != null) {
            Integer order1 = info1.order;
            Integer order2 = info2.order;
            // The Integer orders are unboxed here, so a null order throws.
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
        }
        return 0;
    }
}
