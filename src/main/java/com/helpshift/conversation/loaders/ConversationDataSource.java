/*
 * Base class for sources that load pages of conversations from a ConversationStore. It holds the
 * hasMore flag that fetchers read and update. It also provides shared helpers that cut a message
 * list by cursor and count and that compare timestamps.
 */
package com.helpshift.conversation.loaders;

import com.helpshift.common.ListUtils;
import com.helpshift.common.StringUtils;
import com.helpshift.common.util.DateUtils;
import com.helpshift.conversation.ConversationUtils;
import com.helpshift.conversation.activeconversation.message.Message;
import com.helpshift.conversation.controller.Conversation;
import com.helpshift.conversation.storage.ConversationStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Data source for conversation and message lists
 */
public abstract class ConversationDataSource {
    /**
     * Starts as true, so the first fetch reads from the store before the flag is ever cleared.
     */
    private boolean hasMore = true;
    protected ConversationStore store;

    protected ConversationDataSource(ConversationStore store) {
        this.store = store;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public abstract List<Conversation> loadConversations(String conversationCursor, String messageCursor, long count);

    /**
     * Sorts the given list in place and keeps the messages strictly earlier than the cursor time,
     * then returns the last count of them as a subList view. Example: with 6 earlier messages and
     * count 4, start is 2 and messages 2 to 5 are returned. A count below 1 or an empty input
     * returns an empty list.
     */
    List<Message> filterMessages(String messageCursor, long count, List<Message> messages) {
        if (ListUtils.isEmpty(messages) || count < 1) {
            return new ArrayList<>();
        }
        ConversationUtils.sortMessages(messages);
        List<Message> filtered = messages;
        if (!StringUtils.isEmpty(messageCursor)) {
            //messages has to be sorted for the filters to work
            long timestamp = DateUtils.toEpochTime(messageCursor);
            filtered = new ArrayList<>();
            for (Message message : messages) {
                if(timestamp <= message.getEpochTime()) {
                    break;
                }
                filtered.add(message);
            }
            if(ListUtils.isEmpty(filtered)) {
                return new ArrayList<>();
            }
        }
        int start = (int) (filtered.size() - count);
        return filtered.subList(Math.max(0, start), filtered.size());
    }

    /**
     * Returns 1, -1 or 0 by direct comparison, which avoids the overflow that subtracting two
     * longs can cause.
     */
    int compareTimestamps(long timestamp1, long timestamp2) {
        if (timestamp1 > timestamp2) {
            return 1;
        }
        if (timestamp1 < timestamp2) {
            return -1;
        }
        return 0;
    }
}
