/*
 * Sorts lists in place with two comparators: conversations by timestamp, and messages by epoch
 * time and then local id. Collections.sort is stable, so items that compare equal keep their input
 * order.
 */
package com.helpshift.conversation;

import com.helpshift.conversation.activeconversation.message.Message;
import com.helpshift.conversation.controller.Conversation;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Orders conversations and messages oldest first.
 */
public class ConversationUtils {
    public static void sortConversations(List<Conversation> conversations) {
        Collections.sort(conversations, new ConversationOrder());
    }

    public static void sortMessages(List<Message> messages) {
        Collections.sort(messages, new MessageOrder());
    }

    static class ConversationOrder implements Comparator<Conversation> {
        @Override
        public int compare(Conversation a, Conversation b) {
            return Long.compare(a.getTimestamp(), b.getTimestamp());
        }
    }

    /** Ties keep the order of storage (local id). */
    static class MessageOrder implements Comparator<Message> {
        @Override
        public int compare(Message a, Message b) {
            // Long.compare is used instead of subtraction, so large differences cannot overflow. A
            // message whose time can't be parsed counts as 0 and sorts before later times.
            int byTime = Long.compare(a.getEpochTime(), b.getEpochTime());
            // When either local id is null, a tie stays 0 and the input order decides. For
            // example, two messages at the same time with local ids 7 and 3 sort as 3 then 7.
            if (byTime != 0 || a.localId == null || b.localId == null) {
                return byTime;
            }
            return Long.compare(a.localId, b.localId);
        }
    }
}
