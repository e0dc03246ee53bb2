/*
 * Keeps a conversation's visible messages in one time-ordered list, with issue headers, section
 * separators and date separators placed between them, and stamps each item's MessageState so the
 * view can draw grouped bubbles. Full loads filter out invisible messages, sort them, merge runs
 * of collapsed messages, add separators and then recompute states across the whole list. Later
 * edits are queued as serial tasks on taskQueue, while insertMessage, refreshMessage,
 * appendNewMessages and addAllMessages change the list in place. Those in-place edits repair
 * separators near the touched index with fixSeparatorsAt, recompute states with updateRange and
 * report the changed index ranges to the listener. Separator creation reads issuesById, so
 * setIssues has to run before separators are built.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.ListUtils;
import com.helpshift.common.StringUtils;
import com.helpshift.common.domain.Domain;
import com.helpshift.common.platform.Platform;
import com.helpshift.common.util.DateUtils;
import com.helpshift.conversation.activeconversation.message.CollapsedMessage;
import com.helpshift.conversation.activeconversation.message.DateHeaderMessage;
import com.helpshift.conversation.activeconversation.message.DateSeparatorMessage;
import com.helpshift.conversation.activeconversation.message.Message;
import com.helpshift.conversation.activeconversation.message.MessageState;
import com.helpshift.conversation.activeconversation.message.MessageType;
import com.helpshift.conversation.activeconversation.message.ScreenshotMessage;
import com.helpshift.conversation.activeconversation.message.SectionMessage;
import com.helpshift.conversation.activeconversation.message.SpecialMessage;
import com.helpshift.conversation.activeconversation.message.UserMessage;
import com.helpshift.conversation.activeconversation.message.UserMessageState;
import com.helpshift.conversation.dto.IssueState;
import com.helpshift.conversation.model.Issue;
import com.helpshift.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * MessageTimeline manages a list of displayable messages in the conversation view.
 * It helps with:
 * <ol>
 *     <li>Insertion and updation of message items at appropriate positions</li>
 *     <li>Addition of separators between messages</li>
 *     <li>Adding special messages in between messages</li>
 *     <li>Consecutive message grouping</li>
 *     <li>Updating message states used for grouped display</li>
 * </ol>
 */
public class MessageTimeline {
    /**
     * Keyed by issue id and looked up with a message's conversationLocalId to find the issue's
     * title, state and separator flags.
     */
    private Map<Long, Issue> issuesById = new ConcurrentHashMap<>();
    /**
     * Added to epoch milliseconds before dividing into days or minutes, so that day and minute
     * boundaries follow the device's local clock.
     */
    private long timeZoneOffset = 0;

    /**
     * Null until loadMessages runs, so getLastMessage, getMessageAt and the edit methods need a
     * load first; copyMessages alone copes with null.
     */
    protected List<Message> messages;
    protected final Platform platform;
    protected final Domain taskQueue;
    /**
     * May be null before loading or after detachListener, and every notification checks for that.
     */
    protected TimelineListener listener;

    public MessageTimeline(Platform platform, Domain taskQueue) {
        this.platform = platform;
        this.taskQueue = taskQueue;
        // The offset is read only once here, so a time zone change on the device after
        // construction does not affect grouping.
        this.timeZoneOffset = platform.getDevice().getTimeZoneOffset();
    }

    /**
     * Issues are stored first because separator creation looks up titles and flags by conversation
     * id, and the listener is assigned last. An empty issues list leaves the previously stored
     * issues in place.
     */
    public void loadMessages(List<Issue> issues, 
                             List<Message> filteredMessages,
                             boolean isInTextConversationTestBucket,
                             TimelineListener listener) {
        setIssues(issues);

        List<Message> groupedMessages = groupConsecutiveMessages(filterAndSort(filteredMessages));
        // A null base message means the first message gets a padded (critical) separator, except
        // in the text-conversation test bucket.
        messages = addSeparators(groupedMessages, null, isInTextConversationTestBucket);
        // For an empty list the end index is -1, so updateRange returns at once without touching
        // anything.
        updateRange(messages, 0, messages.size() - 1);
        this.listener = listener;
    }

    /**
     * Returns a new list, so the caller's collection is neither filtered nor reordered.
     */
    protected List<Message> filterAndSort(Collection<? extends Message> messagesList) {
        List<Message> filteredMessages = filterVisible(messagesList);
        Collections.sort(filteredMessages, messageComparator());
        return filteredMessages;
    }

    void notifyDataChanged() {
        if (listener != null) {
            listener.onDataChanged();
        }
    }

    void notifyFooterChanged() {
        if (listener != null) {
            listener.onFooterChanged();
        }
    }

    void notifyRangeChanged(Pair<Integer, Integer> range) {
        if (range == null) {
            return;
        }
        int start = range.first;
        int length = (range.second - range.first) + 1;
        // Length is inclusive, so range (2, 4) gives 3 items. Updates are sent only when start is
        // not negative and the end lies inside the list.
        if (listener != null && start >= 0 && length > 0 && range.second < messages.size()) {
            listener.updateMessages(start, length);
        }
    }

    public void detachListener() {
        this.listener = null;
    }

    /**
     * A null or empty list is ignored and the old map is kept; otherwise the map is rebuilt, and
     * with duplicate ids the later issue wins.
     */
    public synchronized void setIssues(List<Issue> issues) {
        if (ListUtils.isEmpty(issues)) {
            return;
        }

        issuesById.clear();
        for (Issue issue : issues) {
            issuesById.put(issue.id, issue);
        }
    }

    public List<Message> getMessages() {
        return messages;
    }

    /**
     * Returns null on an empty list.
     */
    public Message getLastMessage() {
        int size = messages.size();
        if (size > 0) {
            return messages.get(size - 1);
        }
        return null;
    }

    /**
     * The list is copied but the messages are shared, so callers can iterate without seeing later
     * inserts and removals.
     */
    public List<Message> copyMessages() {
        if (messages != null) {
            return new ArrayList<>(messages);
        }
        return new ArrayList<>();
    }

    /**
     * With no input, older messages are requested unless the test bucket is on. Otherwise the list
     * goes through the same pipeline as loadMessages, but it is handed to a queued prepend task
     * instead of replacing messages directly.
     */
    public void setMessages(List<Message> messageList, final boolean isInTextConversationTestBucket) {
        if(ListUtils.isEmpty(messageList)) {
            if(!isInTextConversationTestBucket) {
                loadOlderMessages();
            }
            return;
        }

        List<Message> filteredMessages = filterVisible(messageList);
        Collections.sort(filteredMessages, messageComparator());
        List<Message> groupedMessages = groupConsecutiveMessages(filteredMessages);
        List<Message> messagesWithSeparators = addSeparators(groupedMessages, null, isInTextConversationTestBucket);
        // States are set on the new list before it is queued, so it arrives ready for display.
        updateRange(messagesWithSeparators, 0, messagesWithSeparators.size() - 1);
        updateMessagesAsync(messagesWithSeparators);
    }

    void loadOlderMessages() {
        taskQueue.runSerial(new LoadOlderMessagesTask(this));
    }

    void updateMessagesAsync(final List<Message> update) {
        if(ListUtils.isEmpty(update)) {
            return;
        }
        taskQueue.runSerial(new PrependNewMessagesTask(this, update));
    }

    /**
     * An index outside the list counts as sorted. An equal time to either neighbour is allowed;
     * with times 5, 7, 6 the item at index 1 fails because its next neighbour is earlier.
     */
    boolean isInSortedPosition(int index) {
        Message message = getMessageAt(index);
        if(message == null) {
            return true;
        }
        Message previousMessage = getMessageAt(index - 1);
        if(previousMessage != null && message.getEpochTime() < previousMessage.getEpochTime()) {
            return false;
        }
        Message nextMessage = getMessageAt(index + 1);
        return (nextMessage == null || (message.getEpochTime() <= nextMessage.getEpochTime()));
    }

    /**
     * Position 0 always opens a group; any later position shows a date when it does not group with
     * the item before it.
     */
    boolean shouldShowDate(int position) {
        if (position < 0) {
            return false;
        }
        if (position == 0) {
            return true;
        }
        Message message = messages.get(position);
        Message prevMessage = messages.get(position - 1);

        return !isSameGroup(prevMessage, message);
    }

    /** The top of the list is complete: its oldest item opens it (a separator). */
    boolean isAllMessagesLoaded(Message oldestMessage) {
        return isSpecialMessage(oldestMessage);
    }

    public synchronized Issue getIssue(long conversationLocalId) {
        return issuesById.get(conversationLocalId);
    }

    /**
     * Returns UNKNOWN when the message is null or its issue has not been stored.
     */
    private IssueState getIssueState(Message message) {
        if (message == null) {
            return IssueState.UNKNOWN;
        }

        Issue issue = getIssue(message.conversationLocalId);
        if (issue == null) {
            return IssueState.UNKNOWN;
        }
        return issue.state;
    }

    Message getMessageAt(int position) {
        if (position < 0 || position >= messages.size()) {
            return null;
        }
        return messages.get(position);
    }

    /**
     * Filtering and sorting run on the caller's thread, and nothing is queued when no visible
     * message remains.
     */
    public void addMessages(Collection<? extends Message> newMessages) {
        List<Message> filteredMessages = filterAndSort(newMessages);
        if(filteredMessages.size() > 0) {
            taskQueue.runSerial(new InsertMessagesTask(this, filteredMessages));
        }
    }

    /**
     * Only visible messages are passed on, unsorted; an empty result queues nothing.
     */
    public void removeMessagesAsync(List<Message> toBeRemoved) {
        List<Message> filteredMessages = filterVisible(toBeRemoved);
        if(ListUtils.isEmpty(filteredMessages)) {
            return;
        }
        taskQueue.runSerial(new RemoveMessagesTask(this, filteredMessages));
    }

    /**
     * Places the message after any existing items with the same time, then lets fixSeparatorsAt
     * add or drop a separator next to it. States are recomputed for the message and its
     * neighbours, but no listener is notified here.
     */
    void insertMessage(Message message) {
        int runningIndex = findInsertionIndex(message);
        messages.add(runningIndex, message);

        fixSeparatorsAt(runningIndex);
        updateRange(messages, runningIndex - 1, runningIndex + 1);
    }

    /**
     * A message still in order keeps its place: separators are repaired and only the changed range
     * is reported, unless a separator was removed. A message out of order is taken out and
     * inserted again, followed by a full refresh.
     */
    void refreshMessage(Message message) {
        int startPos = messages.indexOf(message);
        if (startPos == -1) {
            return;
        }

        boolean fullRefresh = false;
        if (isInSortedPosition(startPos)) {
            boolean separatorRemoved = fixSeparatorsAt(startPos);
            Pair<Integer, Integer> range = updateRange(messages, startPos - 1, startPos + 1);
            if (separatorRemoved) {
                fullRefresh = true;
            } else {
                // The refreshed item is merged with the changed state range; for example, startPos
                // 5 and range (4, 5) report an update from 4 with a count of 2.
                int start = startPos;
                int end = startPos;
                if (range != null) {
                    start = Math.min(start, range.first);
                    end = Math.max(end, range.second);
                }

                if (listener != null && start <= end && end < messages.size()) {
                    listener.updateMessages(start, (end - start) + 1);
                }
            }
        } else {
            // Removing the message may leave a date separator with no message of its day after it,
            // so the gap at startPos - 1 is repaired before reinserting.
            messages.remove(startPos);
            fixSeparatorsAt(startPos - 1);
            updateRange(messages, startPos - 1, startPos + 1);
            insertMessage(message);
            fullRefresh = true;
        }
        if (fullRefresh) {
            notifyDataChanged();
        }
    }

    /**
     * Null or invisible messages are ignored.
     */
    public void toggleMessage(Message message) {
        if(message != null && message.isVisible()) {
            taskQueue.runSerial(new ToggleMessageTask(this, message));
        }
    }

    /**
     * A null collection gives an empty list; elements themselves must not be null.
     */
    private synchronized List<Message> filterVisible(Collection<? extends Message> messageList) {
        List<Message> newMessages = new ArrayList<>();
        if(messageList == null) {
            return newMessages;
        }
        for(Message m : messageList) {
            if(m.isVisible()) {
                newMessages.add(m);
            }
        }
        return newMessages;
    }

    /**
     * Clamps the search result into 0..size, so the result is always a valid index for List.add.
     */
    private int findInsertionIndex(final Message message) {
        int size = messages.size();
        if(size == 0) {
            return 0;
        }

        int index = binarySearchIndex(message.getEpochTime(), 0, size - 1);
        if(index < 0) {
            index = 0;
        } else if(index > size) {
            index = size;
        }
        return index;
    }

    /**
     * Recursive search on epoch times that returns the index just after the last item whose time
     * is at most the target. With times [10, 20, 30], a target of 20 narrows to (1, 2) and returns
     * 2; a target of 5 returns 0, and 35 returns 3.
     */
    private int binarySearchIndex(long timestamp, int start, int end) {
        int mid = start + (end - start)/2;
        if(start == mid) {
            long startTimestamp = messages.get(start).getEpochTime();
            long endTimestamp = messages.get(end).getEpochTime();
            if(timestamp < startTimestamp) {
                return start;
            } else if(timestamp >= endTimestamp) {
                return end + 1;
            } else {
                return end;
            }
        } else {
            long midTimestamp = messages.get(mid).getEpochTime();
            if(midTimestamp <= timestamp) {
                return binarySearchIndex(timestamp, mid, end);
            } else {
                return binarySearchIndex(timestamp, start, mid);
            }
        }
    }

    /**
     * Recomputes MessageState for the clamped range and also for the item just before it, because
     * that item's tail depends on whether the first item in the range joins its group. Returns the
     * inclusive span of items whose state changed, or null when nothing changed or the range is
     * empty.
     */
    synchronized Pair<Integer, Integer> updateRange(List<Message> messageList, int startPosition, int endPosition) {
        int size = messageList.size();

        int startIndex = Math.max(startPosition, 0);
        int endIndex = Math.min(endPosition, size - 1);
        if(endIndex < startIndex) {
            return null;
        }

        boolean isFirstMessageInGroup = true;
        int updateStartIndex = -1;
        int updateEndIndex = -1;
        if(startIndex > 0) {
            int previousIndex = startIndex - 1;
            Message prevMessage = messageList.get(previousIndex);
            boolean prevHasTimeStamp = shouldShowDate(previousIndex);
            boolean currentIsInSameGroup = isSameGroup(prevMessage, messageList.get(startIndex));
            boolean previousStateUpdated = updateMessageState(prevMessage, prevHasTimeStamp, !currentIsInSameGroup);
            if(previousStateUpdated) {
                updateStartIndex = previousIndex;
                updateEndIndex = previousIndex;
            }
            isFirstMessageInGroup = !currentIsInSameGroup;
        }

        // An item gets a tail when it is last or does not group with the next item, and the
        // first-in-group flag carries forward. With A and B grouped and C apart: A is first with
        // no tail, B is not first and has a tail, and C is first with a tail.
        for(int i = startIndex; i <= endIndex; i++) {
            Message model = messageList.get(i);
            boolean stateUpdated;
            if(i == size - 1) {
                stateUpdated = updateMessageState(model, isFirstMessageInGroup, true);
            } else {
                Message nextMessage = messageList.get(i + 1);
                if(isSameGroup(model, nextMessage)) {
                    stateUpdated = updateMessageState(model, isFirstMessageInGroup, false);
                    isFirstMessageInGroup = false;
                } else {
                    stateUpdated = updateMessageState(model, isFirstMessageInGroup, true);
                    isFirstMessageInGroup = true;
                }
            }
            if(stateUpdated) {
                if(updateStartIndex == -1) {
                    updateStartIndex = i;
                }
                updateEndIndex = i;
            }
        }
        Pair<Integer, Integer> range = null;
        if(updateStartIndex != -1) {
            range = new Pair<>(updateStartIndex, updateEndIndex);
        }
        return range;
    }

    /**
     * The first MessageState argument always equals requiresTail. The second is false for a lone
     * item, whether the item is regular for a group head, whether it is pinned for a group end,
     * and true for the middle of a group. The existing state object is updated in place, and the
     * method returns true only when it actually changed.
     */
    private boolean updateMessageState(Message message, boolean requiresDate, boolean requiresTail) {
        MessageState prevState = message.getMessageState();
        MessageState newState;
        if(requiresDate) {
            if(requiresTail) {
                newState = new MessageState(true, false);
            } else {
                newState = new MessageState(false, isRegularMessage(message));
            }
        } else {
            if(requiresTail) {
                newState = new MessageState(true, isPinned(message));
            } else {
                newState = new MessageState(false, true);
            }
        }
        if (prevState.isSameAs(newState)) {
            return false;
        }
        prevState.copyFrom(newState);

        return true;
    }

    private Comparator<Message> messageComparator() {
        return new MessageOrderComparator(this);
    }

    /**
     * Replaces each run of consecutive CollapsedMessage items with the last one in the run and
     * sets its collapsedCount to the run length. For example, [A, C1, C2, C3, B] becomes [A, C3
     * with a count of 3, B]; the count is written onto the input object.
     */
    synchronized List<Message> groupConsecutiveMessages(List<Message> messageList) {
        List<Message> groupedMessages = new ArrayList<>();
        if(ListUtils.isEmpty(messageList)) {
            return groupedMessages;
        }
        CollapsedMessage previousCollapsedMessage = null;
        int count = 0;
        for(Message message : messageList) {
            if(message instanceof CollapsedMessage) {
                count += 1;
                previousCollapsedMessage = (CollapsedMessage) message;
            } else {
                if (previousCollapsedMessage != null) {
                    previousCollapsedMessage.collapsedCount = count;
                    groupedMessages.add(previousCollapsedMessage);
                    previousCollapsedMessage = null;
                    count = 0;
                }
                groupedMessages.add(message);
            }
        }
        if(previousCollapsedMessage != null) {
            previousCollapsedMessage.collapsedCount = count;
            groupedMessages.add(previousCollapsedMessage);
        }
        return groupedMessages;
    }

    /**
     * Each insert repairs its own separators and states, and a single full data-change notice
     * follows at the end.
     */
    void addAllMessages(List<Message> messageList) {
        for(Message message : messageList) {
            insertMessage(message);
        }
        notifyDataChanged();
    }

    private boolean containsPinnedMessage(List<Message> messageList) {
        for(Message message : messageList) {
            if(isPinned(message)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The listener gets exactly one of the two pinned callbacks, depending on whether any message
     * in the list is pinned.
     */
    private void notifyPinnedMessageState(List<Message> messageList) {
        boolean hasPinnedMessage = containsPinnedMessage(messageList);
        if (listener != null) {
            if (hasPinnedMessage) {
                listener.onPinnedMessagePresent();
            } else {
                listener.onNoPinnedMessage();
            }
        }
    }

    /**
     * Creates the header and separator messages that should be shown before the current message.
     */
    List<SpecialMessage> createSeparatorsBetween(Message prevMessage, final Message currentMessage,
                                                         boolean prevMessageRequiresPadding,
                                                         boolean showConversationInfoScreen) {
        // The returned order is: an issue-change header first, then an optional section separator,
        // then a date separator.
        if(currentMessage == null) {
            return new ArrayList<>();
        }
        List<SpecialMessage> separators = new ArrayList<>();

        // create and insert header message
        DateHeaderMessage headerMessage = createIssueChangeHeader(prevMessage, currentMessage);
        if (headerMessage != null) {
            separators.add(headerMessage);
        }

        // create and insert separator messages
        boolean changeIssue = isDifferentId(prevMessage, currentMessage);
        Date messageDate = toDate(currentMessage);
        Issue issue = getIssue(currentMessage.conversationLocalId);
        // Skipping separators suppresses section and date separators for this issue, but not the
        // issue-change header added above.
        boolean skipSeparators = issue != null && issue.skipSeparators;
        if (!skipSeparators) {
            // On an issue change or padded start, a titled section separator takes over the
            // padding, so the date separator that follows is not marked critical.
            if (changeIssue || prevMessageRequiresPadding) {
                if (issue != null && showConversationInfoScreen && !issue.hideTitle && !StringUtils.isEmpty(issue.title)) {
                    SectionMessage sectionMessage = createSectionSeparator(issue.title, messageDate, prevMessageRequiresPadding, currentMessage.conversationLocalId);
                    sectionMessage.conversationLocalId = currentMessage.conversationLocalId;
                    separators.add(sectionMessage);
                    prevMessageRequiresPadding = false;
                }

                DateSeparatorMessage dateSeparatorMessage = createDateSeparator(messageDate, prevMessageRequiresPadding, currentMessage.conversationLocalId);
                dateSeparatorMessage.conversationLocalId = currentMessage.conversationLocalId;
                separators.add(dateSeparatorMessage);
            } else if (isDifferentDayBetween(prevMessage, currentMessage) && !isDateSeparator(currentMessage)) {
                DateSeparatorMessage separator = createDateSeparator(messageDate, prevMessageRequiresPadding, currentMessage.conversationLocalId);
                separator.conversationLocalId = currentMessage.conversationLocalId;
                separators.add(separator);
            }
        }
        return separators;
    }

    /**
     * Padding applies only to the first message, and only when building from scratch (null base)
     * outside the test bucket. appendNewMessages passes the current last item as the base, so new
     * separators are judged against it.
     */
    private synchronized List<Message> addSeparators(List<Message> messages,
            Message baseMessage,
            boolean isInTextConversationTestBucket) {
        List<Message> messagesWithSeparators = new ArrayList<>();
        boolean showConversationInfoScreen = taskQueue.getSettings().getBoolean("showConversationInfoScreen");
        Message prevMessage = baseMessage;
        boolean requiresPadding = !isInTextConversationTestBucket && baseMessage == null;
        for (Message message : messages) {
            List<SpecialMessage> separators = createSeparatorsBetween(prevMessage, message, requiresPadding,
                    showConversationInfoScreen);
            messagesWithSeparators.addAll(separators);
            messagesWithSeparators.add(message);
            prevMessage = message;
            requiresPadding = false;
        }
        return messagesWithSeparators;
    }

    /**
     * The separator carries the message's local day, with hours, minutes and seconds zeroed
     * through the Date setters. Its timestamp comes from parsing the formatted day text back, so
     * it matches whatever DateUtils reads from that text.
     */
    private DateSeparatorMessage createDateSeparator(Date date,
            boolean criticalDateSeparator, Long issueId) {
        Date dayStart = new Date(date.getTime());
        dayStart.setHours(0);
        dayStart.setMinutes(0);
        dayStart.setSeconds(0);
        String presentationDate = DateUtils.dateFormatter.format(dayStart);
        long timestamp = DateUtils.parseTime(presentationDate);
        DateSeparatorMessage model = new DateSeparatorMessage(presentationDate, timestamp, criticalDateSeparator);
        model.setDependencies(taskQueue, platform);
        model.conversationLocalId = issueId;
        return model;
    }

    private SectionMessage createSectionSeparator(String sectionTitle, Date date,
            boolean criticalDateSeparator, Long issueId) {
        Date dayStart = new Date(date.getTime());
        dayStart.setHours(0);
        dayStart.setMinutes(0);
        dayStart.setSeconds(0);
        String presentationDate = DateUtils.dateFormatter.format(dayStart);
        long timestamp = DateUtils.parseTime(presentationDate);
        SectionMessage model = new SectionMessage(sectionTitle, presentationDate, timestamp, criticalDateSeparator);
        model.setDependencies(taskQueue, platform);
        model.conversationLocalId = issueId;
        return model;
    }

    /**
     * Built like the date and section separators, but with no conversation id set here;
     * createIssueChangeHeader assigns it.
     */
    private DateHeaderMessage createDateHeader(Date date, boolean criticalHeader) {
        Date dayStart = new Date(date.getTime());
        dayStart.setHours(0);
        dayStart.setMinutes(0);
        dayStart.setSeconds(0);
        String presentationDate = DateUtils.dateFormatter.format(dayStart);
        long timestamp = DateUtils.parseTime(presentationDate);
        DateHeaderMessage model = new DateHeaderMessage(presentationDate, timestamp, criticalHeader);
        model.setDependencies(taskQueue, platform);
        return model;
    }

    /**
     * Returns null unless both messages exist and belong to different conversations. The header is
     * marked critical when the previous issue was rejected and does not skip separators.
     */
    private DateHeaderMessage createIssueChangeHeader(Message prevMessage, final Message currentMessage) {
        if(prevMessage == null || currentMessage == null) {
            return null;
        }
        boolean changedIssue = isDifferentId(prevMessage, currentMessage);
        if(!changedIssue) {
            return null;
        }
        DateHeaderMessage headerModel = null;
        Issue previousIssue = getIssue(prevMessage.conversationLocalId);
        boolean hasChatBeenRejected = !(previousIssue != null && previousIssue.skipSeparators)
                && getIssueState(prevMessage) == IssueState.REJECTED;
        headerModel = createDateHeader(toDate(currentMessage), hasChatBeenRejected);
        headerModel.conversationLocalId = currentMessage.conversationLocalId;
        return headerModel;
    }

    /**
     * The state update starts at the old last item because its tail can change once new items
     * follow it. With 10 items and 3 appended, the listener gets appendMessages(10, 3), and a
     * state range starting at 9 adds updateMessages(9, 1). On an empty list the start index is -1,
     * which updateRange clamps to 0.
     */
    void appendNewMessages(final List<Message> newMessages) {
        int prevMessagesCount = messages.size();
        int startIndex = prevMessagesCount - 1;
        Message lastMessage = getMessageAt(startIndex);
        List<Message> newMessagesWithSeparators = addSeparators(newMessages, lastMessage, true);

        messages.addAll(newMessagesWithSeparators);
        int newMessagesCount = newMessagesWithSeparators.size();
        Pair<Integer, Integer> range = updateRange(messages, startIndex, messages.size() - 1);
        if (listener != null) {
            listener.appendMessages(prevMessagesCount, newMessagesCount);
            if (range != null) {
                int rangeStart = range.first;
                if (rangeStart < prevMessagesCount) {
                    listener.updateMessages(rangeStart, prevMessagesCount - rangeStart);
                }
            }
        }
    }

    /**
     * Removes a date separator at the position that is no longer followed by a message of its day,
     * and adds a date separator where the day changes.
     *
     * @return true if the message list was modified
     */
    boolean fixSeparatorsAt(int position) {
        Message currentMessage = getMessageAt(position);
        Message nextMessage = getMessageAt(position + 1);
        boolean modified = false;

        // A date separator followed by nothing or by another date separator is dropped, and the
        // position steps back so the day check below looks at the gap left behind.
        if(isDateSeparator(currentMessage) && (nextMessage == null || isDateSeparator(nextMessage))) {
            messages.remove(position);
            modified = true;
            position -= 1;
        }

        // Example: a day-2 message inserted at index 3 after a day-1 message at index 2 gets a
        // separator inserted at 3, which pushes the message to 4.
        nextMessage = getMessageAt(position);
        currentMessage = getMessageAt(position - 1);
        if(currentMessage != null && nextMessage != null && !isDateSeparator(nextMessage)
                && isDifferentDayBetween(currentMessage, nextMessage)) {
            // The separator is marked critical only when the message's epoch time is -1.
            DateSeparatorMessage separator = createDateSeparator(new Date(nextMessage.getEpochTime()), nextMessage.getEpochTime() == -1, nextMessage.conversationLocalId);
            messages.add(position, separator);
            modified = true;
        }
        return modified;
    }

    /**
     * Regular means neither pinned nor a header or separator.
     */
    private boolean isRegularMessage(final Message message) {
        return !isPinned(message) && !isSpecialMessage(message);
    }

    private boolean isPinned(final Message message) {
        return message.pinned;
    }

    final boolean isSpecialMessage(final Message message) {
        return (message instanceof SpecialMessage);
    }

    private boolean isDateSeparator(final Message message) {
        return (message instanceof DateSeparatorMessage);
    }

    /**
     * Returns false when either message is null; otherwise message1 must carry a
     * conversationLocalId, since equals is called on it.
     */
    private boolean isDifferentId(final Message message1, final Message message2) {
        if(message1 == null || message2 == null) {
            return false;
        }
        return !message1.conversationLocalId.equals(message2.conversationLocalId);
    }

    /**
     * Only user text, text-input replies, option-input replies and screenshots in the SENT state
     * count; the casts rely on messageType matching the object's class.
     */
    private boolean isUserMessageSent(Message message) {
        if (message == null) {
            return false;
        }

        MessageType messageType = message.messageType;
        if (messageType == MessageType.USER_TEXT || messageType == MessageType.USER_RESP_FOR_TEXT_INPUT || messageType == MessageType.USER_RESP_FOR_OPTION_INPUT) {
            UserMessage textMessage = (UserMessage) message;
            return (textMessage.state == UserMessageState.SENT);
        } else if (messageType == MessageType.SCREENSHOT) {
            ScreenshotMessage attachmentMessage = (ScreenshotMessage) message;
            return attachmentMessage.state == UserMessageState.SENT;
        }
        return false;
    }

    /**
     * Two items group only when all of these hold: the second has a server id, both are regular or
     * both are pinned, and they fall in the same local minute. Regular items must also both be
     * sent user messages, while other items need equal group keys, with two nulls counting as
     * equal.
     */
    private boolean isSameGroup(final Message message1, final Message message2) {
        if (message1 == null || message2 == null) {
            return false;
        }

        if (StringUtils.isEmpty(message2.serverId)) {
            return false;
        }

        boolean isNotRegularMessage = (!isRegularMessage(message1) || !isRegularMessage(message2));
        boolean notSamePinned = (!isPinned(message1) || !isPinned(message2));
        if (isNotRegularMessage && notSamePinned) {
            return false;
        }

        if (isDifferentMinute(message1.getEpochTime(), message2.getEpochTime())) {
            return false;
        }

        if(isRegularMessage(message1)) {
            return isUserMessageSent(message1) && isUserMessageSent(message2);
        }
        String type1 = message1.getGroupKey();
        String type2 = message2.getGroupKey();
        if(type1 == null) {
            return type2 == null;
        } else if(type2 == null) {
            return false;
        }
        return type1.equals(type2);
    }

    private boolean isDifferentDayBetween(final Message message1, final Message message2) {
        if (message1 == null || message2 == null) {
            return false;
        }
        return isDifferentDay(message1.getEpochTime(), message2.getEpochTime());
    }

    private boolean isDifferentDay(long timestamp1, long timestamp2) {
        // Shifts both times to local time and divides by 86,400,000 ms; with an offset of 0, times
        // 86,399,999 and 86,400,000 fall on days 0 and 1, so they differ.
        return (timestamp1 + timeZoneOffset)/TimeUnit.DAYS.toMillis(1) != (timestamp2 + timeZoneOffset)/TimeUnit.DAYS.toMillis(1);
    }

    private boolean isDifferentMinute(long timestamp1, long timestamp2) {
        // Same shift, divided by 60,000 ms, so 59,999 and 60,000 fall in different minutes.
        return (timestamp1 + timeZoneOffset)/TimeUnit.MINUTES.toMillis(1) != (timestamp2 + timeZoneOffset)/TimeUnit.MINUTES.toMillis(1);
    }

    private Date toDate(final Message message) {
        if (message == null) {
            return null;
        }
        return new Date(message.getEpochTime());
    }

}
