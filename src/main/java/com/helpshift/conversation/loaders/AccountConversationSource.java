/*
 * Builds one page of an account's conversations from the local store, capped at roughly count
 * messages. The conversations are sorted, and the filtering below assumes timestamps rise along
 * the list. Without a cursor the page comes from the end of the list. With a conversation cursor,
 * only conversations up to the cursor time are kept, and the one whose display id equals the
 * cursor is filled first with messages from before the message cursor. The remaining conversations
 * are filtered, trimmed by limitToCount, filled with messages from the store, and cut from the end
 * so that at most the remaining count of messages is kept.
 */
package com.helpshift.conversation.loaders;

import com.helpshift.account.domainmodel.Account;
import com.helpshift.common.ListUtils;
import com.helpshift.common.StringUtils;
import com.helpshift.common.util.DateUtils;
import com.helpshift.conversation.ConversationUtils;
import com.helpshift.conversation.activeconversation.message.Message;
import com.helpshift.conversation.controller.Conversation;
import com.helpshift.conversation.dto.IssueState;
import com.helpshift.conversation.storage.ConversationStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountConversationSource extends ConversationDataSource {

    private Account account;

    public AccountConversationSource(Account account, ConversationStore store) {
        super(store);
        this.account = account;
    }

    /**
     * Keeps the non-hidden conversations in their original order and always returns a new list.
     */
    private List<Conversation> filterOutHidden(List<Conversation> filtered) {
        List<Conversation> conversations = new ArrayList<>();
        if (filtered.isEmpty()) {
            return conversations;
        }
        for (Conversation rootConversation : filtered) {
            if (!rootConversation.isHidden()) {
                conversations.add(rootConversation);
            }
        }
        return conversations;
    }

    /**
     * Drops REJECTED preissues whose store message count is exactly zero. Counts are fetched only
     * for rejected preissues, so every other conversation gets a null count and is kept. When
     * there are no rejected preissues, the store is not queried.
     */
    private List<Conversation> filterPreissues(List<Conversation> conversations) {
        List<Conversation> filteredConversations = new ArrayList<>();
        if (conversations.isEmpty()) {
            return filteredConversations;
        }
        List<Long> localIds = new ArrayList<>();
        for (Conversation conv : conversations) {
            if (conv.issueState == IssueState.REJECTED && "preissue".equals(conv.issueType)) {
                localIds.add(conv.localId);
            }
        }
        if (localIds.isEmpty()) {
            filteredConversations.addAll(conversations);
            return filteredConversations;
        }
        Map<Long, Integer> messageCounts = store.getMessageCounts(localIds);
        for (Conversation conv : conversations) {
            Integer messageCount = messageCounts.get(conv.localId);
            if (messageCount != null && messageCount == 0) {
                continue;
            }
            filteredConversations.add(conv);
        }
        return filteredConversations;
    }

    /**
     * Returns the last hidden conversation in the list, or null when none is hidden.
     */
    private Conversation findActiveIssue(List<Conversation> filtered) {
        if (ListUtils.isEmpty(filtered)) {
            return null;
        }
        Conversation active = null;
        for (Conversation conversation : filtered) {
            if (conversation.isHidden()) {
                active = conversation;
            }
        }
        return active;
    }

    @Override
    public List<Conversation> loadConversations(String conversationCursor, String messageCursor, long count) {
        List<Conversation> allConversations = store.getConversations(account.getId());
        if (allConversations.isEmpty()) {
            return new ArrayList<>();
        }
        ConversationUtils.sortConversations(allConversations);
        // A null or empty conversation cursor means the first page is being loaded.
        boolean start = StringUtils.isEmpty(conversationCursor);
        List<Conversation> conversations = allConversations;
        List<Conversation> filteredConversations = new ArrayList<>();
        if (!start) {
            //this loads conversations older than the conversation cursor provided
            conversations = filterAfter(conversationCursor, conversations);
            if (!ListUtils.isEmpty(conversations)) {
                //conversations loaded as in sorted order
                //last item is the one we are interested in
                Conversation lastConv = conversations.get(conversations.size() - 1);
                if (lastConv.getDisplayId().equals(conversationCursor)) {
                    // These messages count against the page budget. Example: with count 10 and 4
                    // messages returned, 6 messages remain for older conversations.
                    List<Message> messages = filterMessages(messageCursor, count, store.getMessages(lastConv.localId));
                    if (!ListUtils.isEmpty(messages)) {
                        lastConv.setMessages(messages);
                        filteredConversations.add(lastConv);
                        count -= messages.size();
                    }
                    // The cursor conversation is removed even when none of its messages qualify,
                    // so it is not loaded a second time below.
                    conversations.remove(lastConv);
                }
            }
        }
        // If the cursor conversation used up the budget, the page holds only that conversation.
        if (count < 1) {
            return filteredConversations;
        }
        if (start) {
            int size = conversations.size();
            if (size > 1) {
                Conversation lastConv = conversations.get(size - 1);
                // On the first page the last conversation skips the notShown filter and is always
                // added back. Example: for [A, B, C], only A and B are filtered. filterNotShown
                // returns a new ArrayList, so the add below does not write through the subList
                // view.
                conversations = conversations.subList(0, size - 1);
                conversations = filterNotShown(conversations);
                conversations.add(lastConv);
            }
        } else {
            conversations = filterNotShown(conversations);
        }
        conversations = filterPreissues(conversations);
        List<Conversation> filtered;
        if (start) {
            //we need an active conversation to load properly
            Conversation active = findActiveIssue(conversations);
            filtered = filterOutHidden(conversations);
            if (active != null) {
                filtered.add(active);
                ConversationUtils.sortConversations(filtered);
            }
        } else {
            filtered = filterOutHidden(conversations);
        }
        filtered = limitToCount(count, filtered);
        List<Long> localIds = new ArrayList<>();
        Map<Long, Conversation> mappedConversations = new HashMap<>();
        for (Conversation rootConversation : filtered) {
            localIds.add(rootConversation.localId);
            mappedConversations.put(rootConversation.localId, rootConversation);
        }
        // Messages are gathered only for the conversations that limitToCount kept. Messages for
        // other ids are ignored.
        List<Message> messages = store.getMessagesFor(localIds);
        for (Message message : messages) {
            if (mappedConversations.containsKey(message.conversationLocalId)) {
                Conversation rootConversation = mappedConversations.get(message.conversationLocalId);
                rootConversation.messages.add(message);
            }
        }
        //apply limit in case of multi message conversations
        int messageCount = 0;
        // The walk runs from the end of the list. Example: with count 5, if the last conversation
        // has 3 messages it is kept whole and messageCount becomes 3. If the one before it has 4,
        // sorting and trimming leave only its last 2.
        for (int i = filtered.size() - 1; i >= 0; i--) {
            Conversation rootConversation = filtered.get(i);
            if ((messageCount + rootConversation.messages.size()) > count) {
                rootConversation.sortMessages();
                List<Message> oldMessages = new ArrayList<>(rootConversation.messages);
                rootConversation.messages.clear();
                int msgCountToAdd = (int) (count - messageCount);
                oldMessages = oldMessages.subList(oldMessages.size() - msgCountToAdd, oldMessages.size());
                rootConversation.messages.addAll(oldMessages);
            } else {
                messageCount += rootConversation.messages.size();
            }
        }
        // Inserting at index 0 puts the older conversations ahead of any cursor conversation that
        // was added earlier.
        filteredConversations.addAll(0, filtered);
        for (Conversation rootConversation : filteredConversations) {
            rootConversation.sortMessages();
        }
        return filteredConversations;
    }

    /**
     * Walks from the end and collects conversations until their stored message counts reach count,
     * then reverses the result to restore order. Example: with count 5 and counts [2, 3, 4], it
     * takes 4, then 3 (total 7), and stops. The last conversation taken can overshoot count; the
     * caller trims its messages later.
     */
    private List<Conversation> limitToCount(long count, List<Conversation> filtered) {
        List<Long> localIds = new ArrayList<>();
        for (Conversation rootConversation : filtered) {
            localIds.add(rootConversation.localId);
        }
        Map<Long, Integer> messageCounts = store.getMessageCounts(localIds);
        int totalCount = 0;
        List<Conversation> filteredConversations = new ArrayList<>();
        for (int i = filtered.size() - 1; i >= 0; i--) {
            Conversation rootConversation = filtered.get(i);
            int messageCount = messageCounts.get(rootConversation.localId);
            filteredConversations.add(rootConversation);
            totalCount += messageCount;
            if (totalCount >= count) {
                break;
            }
        }
        Collections.reverse(filteredConversations);
        return filteredConversations;
    }

    private List<Conversation> filterAfter(String conversationCursor, List<Conversation> allConversations) {
        // An empty list or an empty cursor returns the input list itself, not a copy.
        if (ListUtils.isEmpty(allConversations) || StringUtils.isEmpty(conversationCursor)) {
            return allConversations;
        }
        List<Conversation> conversations = new ArrayList<>();
        long timestamp = DateUtils.toEpochTime(conversationCursor);
        //allConversations should be sorted already
        for (Conversation rootConversation : allConversations) {
            long convTimestamp = rootConversation.getTimestamp();
            int comparison = compareTimestamps(convTimestamp, timestamp);
            // The loop stops at the first later timestamp, which is correct only if the list is
            // sorted.
            if (comparison > 0) {
                break;
            }
            conversations.add(rootConversation);
        }
        return conversations;
    }

    /**
     * Returns a new ArrayList without the notShown conversations, even when the input is empty.
     */
    private List<Conversation> filterNotShown(List<Conversation> conversations) {
        List<Conversation> filtered = new ArrayList<>();
        if (conversations.isEmpty()) {
            return filtered;
        }
        int count = conversations.size();
        for (int i = 0; i < count; i++) {
            Conversation rootConversation = conversations.get(i);
            if (!rootConversation.notShown) {
                filtered.add(rootConversation);
            }
        }
        return filtered;
    }
}
