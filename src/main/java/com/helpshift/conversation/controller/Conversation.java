/*
 * Holds one support conversation's state and its message list, and runs its lifecycle against the
 * local store and the backend. init must come before any call that reaches platform, domain or
 * account, because those fields are used without checks. A sync flows from requestSync to an
 * IssuePollTask on the serial executor to poll, which resends unsent user messages, fetches the
 * conversation and merges it in; a static set of local ids lets only one sync per conversation be
 * queued or running at a time. Every user message is stored and merged into messages before any
 * network send, so the screen shows it at once.
 */
package com.helpshift.conversation.controller;

import com.helpshift.account.domainmodel.Account;
import com.helpshift.common.StringUtils;
import com.helpshift.common.domain.Domain;
import com.helpshift.common.domain.network.AuthNetwork;
import com.helpshift.common.domain.network.ErrorHandlingNetwork;
import com.helpshift.common.domain.network.GetNetwork;
import com.helpshift.common.domain.network.RequestParams;
import com.helpshift.common.domain.network.RetryNetwork;
import com.helpshift.common.domain.network.VersionedNetwork;
import com.helpshift.common.platform.Platform;
import com.helpshift.common.platform.network.RequestData;
import com.helpshift.common.util.DateUtils;
import com.helpshift.conversation.ConversationUtils;
import com.helpshift.conversation.activeconversation.message.AdminTextWithOptionMessage;
import com.helpshift.conversation.activeconversation.message.AdminTextWithTextInputMessage;
import com.helpshift.conversation.activeconversation.message.Message;
import com.helpshift.conversation.activeconversation.message.MessageType;
import com.helpshift.conversation.activeconversation.message.OptionInputMessage;
import com.helpshift.conversation.activeconversation.message.RepliableMessage;
import com.helpshift.conversation.activeconversation.message.ReviewRequestMessage;
import com.helpshift.conversation.activeconversation.message.ScreenshotMessage;
import com.helpshift.conversation.activeconversation.message.SpecialMessage;
import com.helpshift.conversation.activeconversation.message.UserMessage;
import com.helpshift.conversation.activeconversation.message.UserMessageState;
import com.helpshift.conversation.activeconversation.message.input.OptionInput;
import com.helpshift.conversation.dto.ImageAttachment;
import com.helpshift.conversation.dto.IssueState;
import com.helpshift.support.Support;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One conversation of an account with support: a pre-issue (the bot's greeting before the user
 * wrote, known by its preissueId) or an issue (known by its serverId; a pre-issue the user answers
 * becomes one). It is stored (localId), merged with the backend's version, polled, and sends the
 * user's replies. Messages and stored conversations are read without dependencies: init gives
 * them.
 */
public class Conversation {
    /** The author of the bot's messages. */
    public static final String BOT = "Bot";
    /** Local ids of the conversations with a sync queued or running, whichever object asked. */
    private static final Set<Long> pendingSyncs = Collections.newSetFromMap(new ConcurrentHashMap<Long, Boolean>());

    /**
     * Null until the conversation is stored; mergeMessages skips the store lookup while it is
     * null.
     */
    public Long localId;
    /**
     * Set once the backend knows the conversation as an issue; getPath prefers it over preissueId.
     */
    public String serverId;
    public String preissueId;
    /** "preissue" or "issue". */
    public String issueType;
    /**
     * Starts UNKNOWN, which isClosed treats as open, so a new conversation counts as active and
     * initialize syncs it.
     */
    public IssueState issueState = IssueState.UNKNOWN;
    /** Backend timestamps. */
    public String createdAt;
    public String updatedAt;
    /** When a pre-issue was last taken from the backend, in epoch milliseconds. */
    public long lastUpdated;
    public boolean markedHidden;
    public boolean notShown;
    public boolean pendingAutoAccept;
    /**
     * Defaults to true; isSendingAllowed needs both this flag and an open state, so a closed
     * conversation refuses replies whatever this flag says.
     */
    public boolean isReplyEnabled = true;
    /** The user rated the conversation (CSAT). */
    public boolean csatSubmitted;
    /**
     * Final, so a callback attached to this list stays attached; setMessages replaces its contents
     * in place.
     */
    public final MessageList messages = new MessageList();
    /** The newest message from support that the app was last told of. */
    public Message pendingMessage;

    public Platform platform;
    public Domain domain;
    public Account account;
    /**
     * Optional; setIssueState and poll notify it only when it is set.
     */
    private IssueStateListener issueStateListener;
    private boolean selected;
    /** Support's messages show their author (an agent answers, not the bot). */
    public boolean agentNameVisible;
    /**
     * Recomputed on every evaluateBotState call; null when the newest support message is not an
     * unanswered bot question.
     */
    private Message latestBotMessage;

    /**
     * Must run before any method that touches the store, the network or the executors.
     */
    public void init(Platform platform, Domain domain, Account account) {
        this.platform = platform;
        this.domain = domain;
        this.account = account;
    }

    /**
     * Brings an open conversation up to date with the backend (in the background).
     */
    public void initialize() {
        // Closed conversations are not synced here; UNKNOWN and IN_PROGRESS count as open.
        if (isActive()) {
            requestSync();
        }
    }

    public boolean isHidden() {
        return markedHidden;
    }

    public boolean isPreissue() {
        return "preissue".equals(issueType);
    }

    public boolean isClosed() {
        // COMPLETED_ISSUE_CREATED counts as closed alongside the resolution and rejection states;
        // every other state, UNKNOWN and IN_PROGRESS included, is open.
        switch (issueState) {
            case RESOLUTION_ACCEPTED:
            case RESOLUTION_REJECTED:
            case REJECTED:
            case ARCHIVED:
            case COMPLETED_ISSUE_CREATED:
                return true;
            default:
                return false;
        }
    }

    public boolean isActive() {
        return !isClosed();
    }

    public boolean isInProgress() {
        return issueState == IssueState.IN_PROGRESS;
    }

    /** The user may write: the conversation is open and takes replies. */
    public boolean isSendingAllowed() {
        return isActive() && isReplyEnabled;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** The creation time in epoch milliseconds: conversations are ordered by it. */
    public long getTimestamp() {
        return DateUtils.toEpochTime(createdAt);
    }

    /**
     * The conversation's cursor in the history: its creation time as the backend writes it.
     */
    public String getDisplayId() {
        return createdAt;
    }

    /** The conversation's path on the backend: the issue's, or the pre-issue's until it has one. */
    public String getPath() {
        // StringUtils.isEmpty(serverId) picks the branch: serverId "42" gives "/issues/42/", while
        // with no serverId and preissueId "7" the result is "/preissues/7/".
        return StringUtils.isEmpty(serverId) ? "/preissues/" + preissueId + "/" : "/issues/" + serverId + "/";
    }

    /**
     * Uses the plain ArrayList methods, so nothing is sorted and the callback hears nothing; call
     * sortMessages or refreshMessages afterwards if the screen needs order or an update.
     */
    public void setMessages(List<Message> newMessages) {
        messages.clear();
        messages.addAll(newMessages);
    }

    public void sortMessages() {
        ConversationUtils.sortMessages(messages);
    }

    public void refreshMessages() {
        messages.refresh();
    }

    /**
     * Ties the messages to this conversation, oldest first. isCurrent: they belong to the
     * conversation the user has open, whose pending notification is then void.
     */
    public void prepareMessages(List<Message> list, boolean isCurrent) {
        // Stamps each message with localId so that later store calls and merges attribute it here;
        // the sort applies to the passed list, not to messages.
        for (Message message : list) {
            message.conversationLocalId = localId;
        }
        ConversationUtils.sortMessages(list);
        if (isCurrent) {
            pendingMessage = null;
        }
    }

    public void setIssueStateListener(IssueStateListener listener) {
        this.issueStateListener = listener;
    }

    public void setIssueState(IssueState state) {
        // The state is persisted before the listener runs, so a listener that reads the store sees
        // the new state; the listener hears every call, even one that sets the same state again.
        issueState = state;
        save();
        if (issueStateListener != null) {
            issueStateListener.onIssueStateChanged(state);
        }
    }

    public void save() {
        platform.getConversationStore().updateConversation(this);
    }

    /**
     * Takes the backend's version of this conversation: its ids, type and state, and its messages
     * not known yet (see mergeMessages). With store, the new messages are kept and shown at once
     * and the app is told of new ones from support; otherwise the caller stores the lists.
     */
    public void mergeFrom(Conversation server, boolean store, ConversationMessageLists messageLists) {
        // Server fields overwrite local ones unconditionally; issueState is assigned directly
        // rather than through setIssueState, so no listener hears of it here, and poll compares
        // the states itself.
        serverId = server.serverId;
        preissueId = server.preissueId;
        issueType = server.issueType;
        issueState = server.issueState;
        updatedAt = server.updatedAt;
        // New messages go only into messageLists at this point; messages itself stays untouched
        // until the store branch below.
        mergeMessages(server.messages, messageLists);
        if (!store) {
            return;
        }
        // The conversation and its new lists are stored first; only then are publicMessages merged
        // into messages, so the callback sees only messages that were already persisted.
        platform.getConversationStore().updateConversations(Collections.singletonList(this),
                Collections.singletonMap(localId, messageLists));
        messages.merge(messageLists.publicMessages);
        List<Message> fromSupport = messageLists.pendingMessages;
        if (!fromSupport.isEmpty()) {
            // Only the newest new support message is sent to the app: three new agent messages
            // give one notification, for the last of them.
            pendingMessage = fromSupport.get(fromSupport.size() - 1);
            platform.send(pendingMessage);
        }
    }

    /**
     * Puts the server's messages that this conversation doesn't hold or store yet, and that the
     * lists don't hold, into the lists: all as public, those from support also as pending (not read).
     */
    public void mergeMessages(List<Message> serverMessages, ConversationMessageLists messageLists) {
        // Known ids come from three sources: ids already gathered in messageLists (so one lists
        // object can collect several batches without duplicates), the messages held in memory, and
        // the stored messages when localId is set.
        Set<String> known = new HashSet<>(messageLists.ids);
        for (Message message : messages) {
            known.add(message.serverId);
        }
        if (localId != null) {
            for (Message message : platform.getConversationStore().getMessages(localId)) {
                known.add(message.serverId);
            }
        }
        for (Message message : serverMessages) {
            // Set.add returns false on a repeat, so a server id that appears twice is taken once:
            // with {a, b} held and {b, c, c} from the server, only c is added, and only once.
            if (known.add(message.serverId)) {
                message.conversationLocalId = localId;
                messageLists.publicMessages.add(message);
                messageLists.ids.add(message.serverId);
                if (message.isFromSupport()) {
                    messageLists.pendingMessages.add(message);
                }
            }
        }
    }

    /**
     * Marks the message of the type with the server id as withdrawn or not; true if it changed.
     */
    public boolean updateMessageState(int messageType, String refersId, boolean isRedacted) {
        // Matches on the ordinal of the message type, the form LiveUpdateDM sends, and on the
        // server id. A message already in the requested redacted state does not match, so a
        // repeated event returns false and writes nothing; only the first match changes.
        for (Message message : messages) {
            if (message.messageType.ordinal() == messageType && refersId.equals(message.serverId)
                    && message.redacted != isRedacted) {
                message.setRedacted(isRedacted);
                platform.getConversationStore().updateMessage(message);
                messages.notifyUpdated(message);
                return true;
            }
        }
        return false;
    }

    public boolean hasPendingSync() {
        return pendingSyncs.contains(localId);
    }

    /**
     * Queues a poll on the serial executor, unless one is queued or running already.
     */
    public void requestSync() {
        // add is atomic on the concurrent set, so of two concurrent callers only one queues a
        // task; poll removes the id in its finally block, which opens the gate again even after a
        // failure.
        if (pendingSyncs.add(localId)) {
            domain.runSerial(new IssuePollTask(this));
        }
    }

    /**
     * Sends the user's stored messages the backend doesn't have yet (an open conversation's), then
     * takes the backend's version of the conversation.
     */
    public void poll() {
        try {
            // Unsent user messages are retried only while the conversation is open; each retry
            // runs synchronously on this serial thread, so it reaches the backend before the fetch
            // below.
            if (!isClosed()) {
                for (Message message : platform.getConversationStore().getMessages(localId)) {
                    if (message instanceof UserMessage && ((UserMessage) message).state != UserMessageState.SENT) {
                        new AutoRetryTask(this, new MessageRetryTask(this, (UserMessage) message)).execute();
                    }
                }
            }
            GetNetwork request = new GetNetwork(getPath(), domain, platform);
            // AuthNetwork is the outermost wrapper, then error handling, retry and versioning
            // around the GET; if any of them throws, poll exits only after the finally block
            // clears the pending id.
            String body = new AuthNetwork(new ErrorHandlingNetwork(new RetryNetwork(new VersionedNetwork(request)), platform))
                    .makeRequest(new RequestData(RequestParams.forAccount(account))).body;
            // mergeFrom overwrites issueState silently, so the old state is kept here and the
            // listener hears only of a real change.
            IssueState oldState = issueState;
            // store is true, so the merge persists the messages, adds them to the shown list and
            // notifies the app.
            mergeFrom(platform.getResponseParser().parseConversation(body), true, new ConversationMessageLists());
            if (issueState != oldState && issueStateListener != null) {
                issueStateListener.onIssueStateChanged(issueState);
            }
        } finally {
            pendingSyncs.remove(localId);
        }
    }

    /**
     * Stores the reply, shows it and sends it on the serial executor; a send that fails for a
     * retriable reason is retried later (AutoRetryTask). The app's delegate hears of the reply.
     */
    public void sendReply(String text) {
        // send stores and shows the message synchronously; only the network send is queued.
        UserMessage message = new UserMessage();
        message.body = text;
        send(message);
        domain.runSerial(new AutoRetryTask(this, new MessageSendTask(this, message)));
        // The delegate is told at once, before the queued send finishes, so it also hears of
        // replies whose send later fails.
        Support.Delegate delegate = Support.getDelegate();
        if (delegate != null) {
            delegate.userRepliedToConversation(text);
        }
    }

    /**
     * Stores the image with its text, shows it and uploads it on the serial executor; an upload
     * that fails is sent again by the next sync (poll).
     */
    public void sendAttachment(ImageAttachment attachment, String text) {
        ScreenshotMessage message = new ScreenshotMessage();
        message.body = text;
        message.attachment = attachment.path;
        send(message);
        // The upload name is the last path segment of attachment.path: "/cache/shot.png" gives
        // "shot.png".
        domain.runSerial(new AttachmentTask(this, message, attachment.path, new File(attachment.path).getName()));
    }

    /** The bot asks questions in this conversation. */
    public boolean isBotEnabled() {
        // True as soon as any held message is a bot text-input or option question, however old it
        // is.
        for (Message message : messages) {
            if (isBotQuestion(message)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the bot leads the conversation: the newest message from support (of these and the
     * conversation's) is the bot's; without any, as it was (wasBot). Keeps the bot's newest
     * question the user hasn't answered yet (getLatestBotMessage).
     */
    public boolean evaluateBotState(List<Message> list, boolean wasBot) {
        // Held and incoming messages are copied into one list and sorted, so neither source
        // changes. Walking oldest to newest, each support message that is not a SpecialMessage
        // becomes latest and resets answered, and a later user message sets answered. Example: a
        // bot option question followed by a user reply gives latest = the question and answered =
        // true, so latestBotMessage is null; a newer agent text after that makes the agent's
        // message latest instead.
        List<Message> all = new ArrayList<>(messages);
        all.addAll(list);
        ConversationUtils.sortMessages(all);
        Message latest = null;
        boolean answered = false;
        for (Message message : all) {
            if (message.isFromSupport() && !(message instanceof SpecialMessage)) {
                latest = message;
                answered = false;
            } else if (message instanceof UserMessage) {
                answered = true;
            }
        }
        latestBotMessage = latest != null && isBotQuestion(latest) && !answered ? latest : null;
        // The bot leads when the latest support message is authored by BOT or is a bot question
        // type, even when the question was already answered.
        return latest == null ? wasBot : BOT.equals(latest.author) || isBotQuestion(latest);
    }

    public Message getLatestBotMessage() {
        return latestBotMessage;
    }

    /** An agent (not the bot) wrote in the conversation. */
    public boolean hasAgentReplied() {
        for (Message message : messages) {
            // A support message counts as an agent's unless it is authored by BOT or is a bot
            // question type.
            if (message.isFromSupport() && !BOT.equals(message.author) && !isBotQuestion(message)) {
                return true;
            }
        }
        return false;
    }

    public void setAgentNameVisible(boolean agentNameVisible) {
        this.agentNameVisible = agentNameVisible;
    }

    private static boolean isBotQuestion(Message message) {
        return message instanceof AdminTextWithTextInputMessage || message instanceof AdminTextWithOptionMessage;
    }

    /** The message from support reached the open screen: the conversation is read. */
    public void handleMessage(Message message) {
        markAsRead();
    }

    public void markAsRead() {
        // Clears the in-memory notification target as well as the stored unread mark.
        pendingMessage = null;
        platform.getConversationStore().markRead(localId);
    }

    /** Takes the stored messages not held yet; refresh: the callback hears all; sync: then polls. */
    public void load(boolean sync, boolean refresh) {
        // merge skips messages already held by local id, so a repeated load adds and reports only
        // newly stored messages; refresh then replays the whole list to the callback.
        messages.merge(platform.getConversationStore().getMessages(localId));
        if (refresh) {
            refreshMessages();
        }
        if (sync) {
            requestSync();
        }
    }

    /** The user answered the bot's question with text (skipped: its default reply). */
    public void sendTextInput(String text, AdminTextWithTextInputMessage question, boolean skipped) {
        // The answer refers to the question by its server id; unlike sendReply, it is sent on the
        // caller's thread.
        sendNow(answer(MessageType.USER_RESP_FOR_TEXT_INPUT, text, question.serverId));
    }

    /** The user picked the option of the bot's question. */
    public void sendOptionInput(OptionInputMessage question, OptionInput.Option option, boolean startFresh) {
        // The option's title is the body that is sent.
        sendNow(answer(MessageType.USER_RESP_FOR_OPTION_INPUT, option.title, question.serverId));
    }

    /** The user replied to support's message (requestId: the screen's, for this reply). */
    public void updateMessage(String messageId, String reply, String requestId) {
        // The support message's id becomes the reply's refersId; the send is queued as in
        // sendReply, but no delegate is told.
        UserMessage message = answer(MessageType.USER_TEXT, reply, messageId);
        send(message);
        domain.runSerial(new AutoRetryTask(this, new MessageSendTask(this, message)));
    }

    /** Sends the image the user left with the new-conversation form. */
    public void sendDraft(ImageAttachment draft) {
        sendAttachment(draft, "");
    }

    public void markReplied(RepliableMessage message) {
        // The flag is persisted first, then the callback is told so that the row redraws.
        message.replied = true;
        platform.getConversationStore().updateMessage(message);
        messages.notifyUpdated(message);
    }

    /** The user went to review the app: support hears of it. */
    public void requestReview(ReviewRequestMessage message) {
        markReplied(message);
        // The review message's server id is the value support receives under the "review" key.
        tellSupport("review", message.serverId);
    }

    /** The user's answer to "is your problem solved?": solved ends it, unsolved keeps it open. */
    public void markResolution(boolean solved) {
        // Support is told before the state changes; the unsolved answer moves the state back to
        // IN_PROGRESS, which isClosed treats as open, so replies are allowed again if
        // isReplyEnabled holds.
        tellSupport("resolution", solved ? "accepted" : "rejected");
        setIssueState(solved ? IssueState.RESOLUTION_ACCEPTED : IssueState.IN_PROGRESS);
    }

    /** The user rated the ended conversation (1-5) with some words; the app's delegate hears of it. */
    public void submitCsat(int rating, String feedback) {
        csatSubmitted = true;
        // A null feedback is posted as an empty string, but the delegate still receives the
        // original null.
        platform.postUpdate(localId, "feedback", 0, feedback == null ? "" : feedback);
        tellSupport("rating", String.valueOf(rating));
        Support.Delegate delegate = Support.getDelegate();
        if (delegate != null) {
            delegate.userCompletedCustomerSatisfactionSurvey(rating, feedback);
        }
    }

    /** Keeps the change for the backend and syncs it at once (Platform.postUpdate). */
    private void tellSupport(String key, String value) {
        platform.postUpdate(localId, key, 0, value);
        domain.getSyncManager().sync();
    }

    private UserMessage answer(MessageType type, String text, String refersId) {
        // Message.of must return a UserMessage for these types, or the cast throws
        // ClassCastException.
        UserMessage message = (UserMessage) Message.of(type);
        message.body = text;
        message.refersId = refersId;
        return message;
    }

    /** Stores and shows the message, then sends it on this thread (errors propagate). */
    private void sendNow(UserMessage message) {
        send(message);
        new AutoRetryTask(this, new MessageSendTask(this, message)).execute();
    }

    private void send(UserMessage message) {
        // The timestamp is set before storing so that both the store and the sort in merge see it;
        // the message is stored before it joins the shown list.
        message.createdAt = DateUtils.getCurrentTime(platform);
        new MessageStoreTask(this, message).execute();
        messages.merge(Collections.<Message>singletonList(message));
    }
}
