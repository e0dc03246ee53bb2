/*
 * Drives the conversation screen for a pre-issue or bot-led conversation. It adds a greeting to an
 * empty conversation, files a pre-issue, and reacts to network, poll and issue-state events by
 * turning reply input and footers on or off. Incoming and refreshed messages pass through
 * processNewMessages. There the current conversation decides whether a bot is active; if so, the
 * latest bot question is split into a text card plus a separate option message, which becomes the
 * reply input updater's current message. The flags botMode and replyOptionShown, set during that
 * step, then steer updateFooterState, onNetworkLost and onPollFailure, while UI work is posted
 * with taskQueue.runOnUI.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.ListUtils;
import com.helpshift.common.StringUtils;
import com.helpshift.common.domain.Domain;
import com.helpshift.common.exception.NetworkException;
import com.helpshift.common.exception.RootAPIException;
import com.helpshift.common.platform.Platform;
import com.helpshift.common.util.DateUtils;
import com.helpshift.conversation.activeconversation.message.AdminTextMessage;
import com.helpshift.conversation.activeconversation.message.AdminTextWithOptionMessage;
import com.helpshift.conversation.activeconversation.message.AdminTextWithTextInputMessage;
import com.helpshift.conversation.activeconversation.message.ConversationFooterState;
import com.helpshift.conversation.activeconversation.message.FaqListMessage;
import com.helpshift.conversation.activeconversation.message.FaqListWithOptionInputMessage;
import com.helpshift.conversation.activeconversation.message.Message;
import com.helpshift.conversation.activeconversation.message.MessageType;
import com.helpshift.conversation.activeconversation.message.OptionMessage;
import com.helpshift.conversation.activeconversation.message.UserMessage;
import com.helpshift.conversation.activeconversation.message.UserMessageState;
import com.helpshift.conversation.activeconversation.message.input.OptionInput;
import com.helpshift.conversation.activeconversation.message.input.TextInput;
import com.helpshift.conversation.controller.BaseConversationPresenter;
import com.helpshift.conversation.controller.BaseConversationView;
import com.helpshift.conversation.controller.Conversation;
import com.helpshift.conversation.controller.ConversationView;
import com.helpshift.conversation.datastore.ConversationDataStore;
import com.helpshift.conversation.dto.IssueState;
import com.helpshift.conversation.inbox.ConversationSession;
import com.helpshift.util.Logger;
import com.helpshift.util.Pair;
import com.helpshift.widget.ConversationWidget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ConversationViewModel extends ConversationScreenModel implements ConversationDataStore.MessageCallback {
    /**
     * Set by onNetworkLost and onNetworkRestored; while false, startConversation reports an error
     * instead of filing, and prepareMessage does nothing.
     */
    boolean networkAvailable = true;
    /**
     * Fixed at construction; onViewReady uses it to either rebuild this screen for the active
     * conversation or ask the view to open a fresh conversation screen.
     */
    private boolean startFreshConversation;
    /**
     * Set when a poll failure shows the offline footer, so that the next successful poll hides
     * that footer once and clears the flag.
     */
    boolean pendingBotResume;
    /**
     * Guards addAll so the loading indicator is shown once per stretch of bot mode; it is reset to
     * false whenever a batch arrives outside bot mode.
     */
    boolean greetingPending;
    /**
     * Holds the result of the last bot-state evaluation in updateMessagesWithBotState.
     */
    boolean botMode;
    /**
     * True when bot mode is active and a latest bot message exists; false otherwise, and false
     * after RESOLUTION_ACCEPTED on a pre-issue.
     */
    boolean replyOptionShown;

    public ConversationViewModel(Platform platform, ConversationSession domainModel, ConversationDataStore dataStore,
                                 BaseConversationPresenter presenter, ConversationView view, boolean startFreshConversation,
                                 boolean isRelaunch) {
        super(platform, domainModel, dataStore, presenter, view, isRelaunch);
        this.startFreshConversation = startFreshConversation;
    }

    /**
     * Only a conversation with neither a server id nor a pre-issue id gets a greeting, and only
     * when the setting is non-empty. The message is stamped with the current time and tied to the
     * current conversation's local id.
     */
    private void addGreetingMessage() {
        final boolean noIssueId = StringUtils.isEmpty(presenter.getCurrentConversation().serverId);
        final boolean noPreIssueId = StringUtils.isEmpty(presenter.getCurrentConversation().preissueId);
        if (noIssueId && noPreIssueId) {
            final String greetingMessage = settings.getString("conversationGreetingMessage");
            if (!StringUtils.isEmpty(greetingMessage)) {
                final String createdAt = DateUtils.getCurrentTime(platform);
                final long epochTime = DateUtils.toEpochTime(createdAt);
                Message message = new AdminTextMessage("", greetingMessage, createdAt, epochTime, "Bot");
                // Dependencies are set before the message enters the list, as is also done for the
                // split card and option messages.
                message.setDependencies(taskQueue, platform);
                message.conversationLocalId = presenter.getCurrentConversation().localId;
                messageList.addMessages(Collections.singletonList(message));
            }
        }
    }

    /**
     * Hides the keyboard if a view is attached and disables input. Callers that want input on call
     * setInputEnabled(true) afterwards, as startConversation does.
     */
    private void resetInputState() {
        BaseConversationView view = this.view;
        if (view != null) {
            view.hideKeyboard();
        }
        setInputEnabled(false);
        hideLoadingIndicator();
    }

    private void hideLoadingIndicator() {
        setInputEnabled(false);
    }

    /**
     * createUiBinder returns a ReplyInputUpdater; this cast relies on uiBinder having come from
     * it.
     */
    private ReplyInputUpdater getReplyInputUpdater() {
        return (ReplyInputUpdater) uiBinder;
    }

    /**
     * Collects the option input messages of the message list and has the message list remove them.
     */
    private void removeOptionInputs() {
        // Read into a local once so the null check and the later calls use the same timeline.
        MessageTimeline messageList = this.messageList;
        if (messageList == null) {
            return;
        }
        List<Message> messages = messageList.getMessages();
        List<Message> optionInputs = new ArrayList<>();
        // A null or empty timeline skips the hand-off, so removeMessagesAsync never receives an empty
        // list from here.
        if (!ListUtils.isEmpty(messages)) {
            for (Message message : messages) {
                if (message.messageType == MessageType.OPTION_INPUT) {
                    optionInputs.add(message);
                }
            }
            messageList.removeMessagesAsync(optionInputs);
        }
    }

    /**
     * Decides whether reply input is on. Resolution-requested, resolution-accepted and completed
     * states keep it off. Bot mode with no reply option shown turns it on only when the last
     * message is a UserMessage in state SENT. A pre-issue outside bot mode turns it on, and any
     * other case leaves it off. For example, in bot mode with no options and a last user message
     * that is SENT, input becomes enabled.
     */
    private void updateFooterState() {
        IssueState issueState = presenter.getCurrentConversation().issueState;
        boolean enableInput = false;
        if (issueState == IssueState.RESOLUTION_REQUESTED ||
                issueState == IssueState.RESOLUTION_ACCEPTED ||
                issueState == IssueState.COMPLETED_ISSUE_CREATED) {
            enableInput = false;
        } else if (botMode) {
            setInputEnabled(false);
            if (!replyOptionShown) {
                resetInputState();
                if (messageList != null) {
                    Message lastMessage = messageList.getLastMessage();
                    enableInput = lastMessage instanceof UserMessage &&
                            ((UserMessage) lastMessage).state == UserMessageState.SENT;
                }
            }
        } else if (presenter.getCurrentConversation().isPreissue()) {
            enableInput = true;
            resetInputState();
        }
        // This final call posts the decided value after any disabling calls this method made
        // earlier.
        setInputEnabled(enableInput);
    }

    /**
     * When offline, handleError shows the network footer and nothing is filed. Otherwise input is
     * enabled and the domain model is asked to file a pre-issue, with the presenter and this
     * object passed along.
     */
    public void startConversation() {
        if (!networkAvailable) {
            handleError(new Exception("No internet connection."));
            return;
        }
        resetInputState();
        setInputEnabled(true);
        domainModel.createPreIssue(presenter, this);
    }

    ConversationView getConversationView() {
        return (ConversationView) view;
    }

    /**
     * A conversation that never got a server or pre-issue id is started again, while one that has
     * an id only re-evaluates its input. The network error footer is hidden in both cases.
     */
    public void onNetworkRestored() {
        networkAvailable = true;
        final boolean noIssueId = StringUtils.isEmpty(presenter.getCurrentConversation().serverId);
        final boolean noPreIssueId = StringUtils.isEmpty(presenter.getCurrentConversation().preissueId);
        if (noIssueId && noPreIssueId) {
            startConversation();
        } else {
            updateFooterState();
        }
        getConversationView().hideNetworkErrorFooter();
    }

    public void onNetworkLost() {
        networkAvailable = false;
        setInputEnabled(false);
        // The footer is shown for a pre-issue that has no pre-issue id yet or shows no reply
        // options. It is also shown for a bot conversation with no reply options shown.
        boolean isOfflineConversation = presenter.getCurrentConversation().isPreissue() &&
                (StringUtils.isEmpty(presenter.getCurrentConversation().preissueId)
                        || !replyOptionShown);

        boolean isBotOfflineConversation = botMode && !replyOptionShown;
        if (isOfflineConversation || isBotOfflineConversation) {
            getConversationView().showNetworkErrorFooter(1);
        }
    }

    /**
     * Messages first go through bot-state processing, which may split the latest bot question, and
     * only the processed list reaches the parent. When bot mode is entered, the loading indicator
     * is shown once.
     */
    @Override
    public void addAll(Collection<? extends Message> messages) {
        final List<Message> processedMessages = processNewMessages(messages);
        if (botMode) {
            if (!greetingPending) {
                showLoadingIndicator();
                greetingPending = true;
            }
        } else {
            greetingPending = false;
        }
        super.addAll(processedMessages);
    }

    @Override
    public void onPollFailure() {
        Logger.log("Helpshift_ConvsatnlVM", "On conversation inbox poll failure");
        // Disable input
        setInputEnabled(false);

        boolean isOnline = platform.isOnline();
        boolean isOfflineConversation = (botMode || presenter.getCurrentConversation().isPreissue());
        // The offline footer is shown only when platform reports online, no reply options are
        // shown, the conversation is in bot or pre-issue mode, and it is in progress.
        if (isOnline && !replyOptionShown && isOfflineConversation
                && presenter.getCurrentConversation().isInProgress()) {

            taskQueue.runOnUI(new ShowOfflineFooterTask(this));

            // Recorded so that onPollSuccess later hides the footer shown here.
            pendingBotResume = true;
        }
    }

    /**
     * Input state is re-evaluated before the parent handles the update, so a user message that
     * turns SENT can re-enable input in bot mode.
     */
    @Override
    public void onMessageUpdated(Message message) {
        updateFooterState();
        super.onMessageUpdated(message);
    }

    /**
     * Posted to the UI thread rather than applied directly, so the change takes effect later, in
     * the order the task queue runs UI tasks.
     */
    void setInputEnabled(boolean isInputEnabled) {
        taskQueue.runOnUI(new UpdateSendButtonTask(this, isInputEnabled));
    }

    @Override
    public void refreshList() {
        taskQueue.runOnUI(new RefreshListTask(this));
    }

    @Override
    public void updateUi() {
        // Read once into a local so the null check and the call use the same binder.
        final ConversationUiBinder binder = uiBinder;
        if (binder != null) {
            binder.updateSendReplyUI();
        }
    }

    @Override
    protected void initWidget() {
        this.widget = new ConversationWidget(settings, presenter.getCurrentConversation(), domainModel);
    }

    /**
     * The greeting is added after the parent loads messages; addGreetingMessage adds nothing when
     * the conversation already has an id.
     */
    @Override
    protected void initMessages() {
        super.initMessages();
        addGreetingMessage();
    }

    /**
     * With startFreshConversation, the conversation is handed to the presenter, then refreshed,
     * reset and reloaded in that order before the list is redrawn. Otherwise the view is sent to a
     * fresh conversation screen.
     */
    @Override
    public void onViewReady() {
        super.onViewReady();
        if (startFreshConversation) {
            uiBinder.hideFooterState();
            Conversation currentConversation = domainModel.getActiveConversation();
            // Falls back to the domain model's conversation when no conversation is active.
            currentConversation = (currentConversation == null) ? domainModel.getConversation() : currentConversation;
            presenter.addConversation(currentConversation);
            refreshConversation();
            resetConversationState();
            initMessages();
            view.notifyRefreshList();
        } else {
            view.openFreshConversationScreen();
        }
    }

    @Override
    public void onSkip() {
        clearErrors();
        final Message message = getReplyInputUpdater().getCurrentMessage();
        // Only a text question is answered on skip. The skip button is hidden in every case.
        if (message instanceof AdminTextWithTextInputMessage) {
            showLoadingIndicator();
            resetInputState();
            taskQueue.runSerial(new SendHumanMessageTask(this, message));
        }
        getConversationView().hideSkipButton();
    }

    /**
     * After the parent refresh, a conversation with no ids is started as a new pre-issue.
     * Otherwise its stored messages go through bot processing only for its side effects on
     * botMode, the current reply message and input state, because the returned list is not used
     * here.
     */
    @Override
    public void refreshConversation() {
        super.refreshConversation();
        final boolean noIssueId = StringUtils.isEmpty(presenter.getCurrentConversation().serverId);
        final boolean noPreIssueId = StringUtils.isEmpty(presenter.getCurrentConversation().preissueId);
        if (noIssueId && noPreIssueId) {
            startConversation();
        } else {
            processNewMessages(presenter.getCurrentConversation().messages);
        }
    }

    @Override
    protected ConversationUiBinder createUiBinder(Domain domainModel) {
        return new ReplyInputUpdater(domainModel);
    }

    /**
     * Only the conversation currently shown, and only when bot-enabled, gets bot processing, with
     * onDatabaseFailure false. Any other conversation gets a plain copy of its messages.
     */
    @Override
    protected List<Message> getConversationMessages(Conversation dbConversation) {
        Conversation currentConversation = this.presenter.getCurrentConversation();
        if (currentConversation.localId.equals(dbConversation.localId) && currentConversation.isBotEnabled()) {
            return updateMessagesWithBotState(dbConversation.messages, false);
        }
        return new ArrayList<>(dbConversation.messages);
    }

    @Override
    protected void sendReply(String message) {
        clearErrors();

        // Outside bot mode, the parent's reply path handles the text unchanged.
        if (!botMode) {
            super.sendReply(message);
            return;
        }
        Message currentMessage = getReplyInputUpdater().getCurrentMessage();
        // A reply is sent only after it passes the question's TextInput validator. On failure, an
        // error is shown and nothing is queued.
        if (currentMessage != null && currentMessage instanceof AdminTextWithTextInputMessage) {
            AdminTextWithTextInputMessage textInputMessage = (AdminTextWithTextInputMessage) currentMessage;
            TextInput validator = textInputMessage.input;
            if (!validator.validate(message)) {
                getConversationView().showReplyValidationFailedError(validator.inputType);
                return;
            }
            getConversationView().hideReplyValidationFailedError();
            resetInputState();
            showSendingState();
            taskQueue.runSerial(new SendMessageTask(this, message, textInputMessage));
        } else {
            // In bot mode without a text question as the current message, the parent's
            // sendTextMessage handles the reply.
            super.sendTextMessage();
        }
    }

    /**
     * Evaluates the bot state for the given messages and splits the latest bot message
     * into its text and option parts.
     *
     * @param messages List of messages to be updated
     * @return Update messages list based on current bot state
     */
    private List<Message> updateMessagesWithBotState(Collection<? extends Message> messages, boolean onDatabaseFailure) {
        // Works on a copy, so the caller's collection is left as it was; the split below edits
        // only this copy.
        List<Message> messageList = new ArrayList<>(messages);
        Conversation conversation = presenter.getCurrentConversation();
        boolean isBotActive = conversation.evaluateBotState(messageList, onDatabaseFailure);
        botMode = isBotActive;
        // The updater is told the bot state on every call, whether active or not.
        getReplyInputUpdater().setInputEnabled(isBotActive);
        if (isBotActive) {
            final Message lastMessage = conversation.getLatestBotMessage();
            Message currentBotMessage = getReplyInputUpdater().getCurrentMessage();
            // When the updater already holds a message with the same server id as the latest bot
            // message, no split is done again and the copy is returned unchanged.
            if (currentBotMessage != null && lastMessage != null &&
                    currentBotMessage.serverId.equals(lastMessage.serverId)) {
                // last message was not changed
                replyOptionShown = true;
                return messageList;
            }
            if (lastMessage != null && (lastMessage.messageType == MessageType.ADMIN_TEXT_WITH_OPTION_INPUT
                    || lastMessage.messageType == MessageType.FAQ_LIST_WITH_OPTION_INPUT)) {
                // Split last messages to keep text and option separate
                int index = messageList.indexOf(lastMessage);
                if (index != -1) {
                    Pair<Message, OptionMessage> messagePair;
                    if (lastMessage.messageType == MessageType.ADMIN_TEXT_WITH_OPTION_INPUT) {
                        messagePair = splitTextWithOptionMessage((AdminTextWithOptionMessage) lastMessage);
                    } else {
                        messagePair = splitFaqListMessage((FaqListWithOptionInputMessage) lastMessage);
                    }
                    // set option message's order with text message
                    updateOptionTimestamp(messagePair.second, messagePair.first);

                    // The combined message is replaced in place by the card, with the option
                    // message directly after it; the option message also becomes the updater's
                    // current message.
                    messageList.remove(index);
                    messageList.add(index, messagePair.first);
                    messageList.add(index + 1, messagePair.second);
                    getReplyInputUpdater().setCurrentMessage(messagePair.second);
                }
            } else {
                // Any other latest bot message, or null when there is none, becomes the current
                // message as it is.
                getReplyInputUpdater().setCurrentMessage(lastMessage);
            }
            // When a latest bot message exists, option inputs already in the timeline are removed
            // and replyOptionShown is set; when there is none, the flag is cleared.
            if (lastMessage != null) {
                removeOptionInputs();
                replyOptionShown = true;
            } else {
                replyOptionShown = false;
            }
        } else {
            replyOptionShown = false;
        }
        return messageList;
    }

    /**
     * Offline, messages are not prepared; otherwise preparation runs as a parallel task.
     */
    @Override
    public void prepareMessage(Message message) {
        if (!networkAvailable) {
            return;
        }
        taskQueue.runParallel(new PrepareMessageTask(this, message));
    }

    @Override
    public void onPollSuccess() {
        // Acts only after a poll failure showed the offline footer, and clearing the flag makes
        // the hide happen once.
        if (pendingBotResume) {
            taskQueue.runOnUI(new HideNetworkFooterTask(this));
            pendingBotResume = false;
        }
    }

    void handleApiError(RootAPIException e) {
        // Only a network exception while platform reports offline shows the retry footer. Other
        // errors are ignored here.
        if (e.exceptionType instanceof NetworkException && !platform.isOnline()) {
            taskQueue.runOnUI(new ShowRetryFooterTask(this));
        }
    }

    /**
     * The index is read before the async removal is queued. The view is told to update the one
     * item before it, which is where the split placed the text card. Input is then reset, and the
     * chosen option is sent as a parallel task.
     */
    public void removeOptionMessage(OptionMessage optionMessage, OptionInput.Option callback, boolean startFreshConversation) {
        int index = messageList.getMessages().indexOf(optionMessage);
        messageList.removeMessagesAsync(Collections.singletonList(optionMessage));
        view.updateMessages(index - 1, 1);
        clearErrors();
        resetInputState();
        taskQueue.runParallel(new SendOptionRequest(this, optionMessage, callback, startFreshConversation));
    }

    /**
     * The bot flag is captured before re-evaluation so that a switch can be detected. For a filed
     * issue, going from bot to human shows the agent name if an agent has replied, removes option
     * inputs, enables input and hides validation errors. Going from human to bot hides the agent
     * name. Pre-issues skip both, and input state is re-evaluated in every case.
     */
    private List<Message> processNewMessages(Collection<? extends Message> messages) {
        final boolean wereOldMessagesInBot = botMode;
        // The previous bot flag is passed to evaluateBotState as its onDatabaseFailure argument.
        List<Message> processedMessages = updateMessagesWithBotState(messages, wereOldMessagesInBot);
        if (!presenter.getCurrentConversation().isPreissue()) {
            if (wereOldMessagesInBot && !botMode) {
                final boolean isAgentMessage = presenter.getCurrentConversation().hasAgentReplied();
                presenter.getCurrentConversation().setAgentNameVisible(isAgentMessage);
                removeOptionInputs();
                setInputEnabled(true);
                taskQueue.runOnUI(new HideValidationErrorTask(this));
            } else if (botMode && !wereOldMessagesInBot) {
                // if the old messages were in Human mode and new messages are in bot mode.
                presenter.getCurrentConversation().setAgentNameVisible(false);
            }
        }
        updateFooterState();
        return processedMessages;
    }

    /**
     * A filed issue uses the parent's handling and returns early, keeping input off in bot mode,
     * and does not reach updateFooterState. For a pre-issue, only RESOLUTION_ACCEPTED acts: reply
     * options are cleared, the footer switches to START_NEW_CONVERSATION, and a new conversation
     * starts before input is re-evaluated.
     */
    @Override
    public void onIssueStateChanged(IssueState issueState) {
        if (!presenter.getCurrentConversation().isPreissue()) {
            super.onIssueStateChanged(issueState);
            if (botMode) {
                setInputEnabled(false);
            }
            return;
        } else {
            switch (issueState) {
                case RESOLUTION_ACCEPTED: {
                    replyOptionShown = false;
                    uiBinder.setFooterState(ConversationFooterState.START_NEW_CONVERSATION);
                    startNewConversation();
                    break;
                }
            }
        }
        updateFooterState();
    }

    @Override
    public void onIssueUpdated(long issueId) {
        refreshList();
    }

    /**
     * Each error passed here, including the offline case from startConversation, is logged and
     * answered with the network footer on the UI thread.
     */
    @Override
    public void handleError(final Exception exception) {
        Logger.log("Helpshift_ConvsatnlVM", "Error filing a pre-issue", exception);
        taskQueue.runOnUI(new ShowNetworkFooterTask(this));
    }

    /**
     * A reply without a request id is dropped. The update is keyed by the message's conversation
     * local id and server id, and it runs as a serial task.
     */
    public void submitUserReply(final Message message, final String reply, final String uniqueRequestId) {
        if (StringUtils.isEmpty(uniqueRequestId)) {
            return;
        }
        taskQueue.runSerial(new UpdateConversationTask(this, message.conversationLocalId, message.serverId, reply, uniqueRequestId));
    }

    /**
     * Null input returns null rather than a pair. The card and the option message are both built
     * from the same combined message, and each gets the task queue and platform before use.
     */
    Pair<Message, OptionMessage> splitFaqListMessage(FaqListWithOptionInputMessage message) {
        if (message == null) {
            return null;
        }
        final Message card = new FaqListMessage(message);
        final OptionMessage optionMessage = new OptionMessage(message);
        optionMessage.setDependencies(taskQueue, platform);
        card.setDependencies(taskQueue, platform);

        return new Pair<>(card, optionMessage);
    }

    /**
     * Works the same way as splitFaqListMessage, but the card is an AdminTextMessage built from
     * the text-with-option message.
     */
    Pair<Message, OptionMessage> splitTextWithOptionMessage(final AdminTextWithOptionMessage message) {
        if (message == null) {
            return null;
        }
        final Message card = new AdminTextMessage(message);
        final OptionMessage optionMessage = new OptionMessage(message);
        optionMessage.setDependencies(taskQueue, platform);
        card.setDependencies(taskQueue, platform);

        return new Pair<>(card, optionMessage);
    }

    /**
     * Stamps the option message 1 ms after the text card so that ordering by epoch time places it
     * right after the card; for example, a card at 1000 gives 1001. The value is formatted and
     * then parsed back, so createdAt and epochTime come from the same string.
     */
    private void updateOptionTimestamp(Message optionMessage, Message lastMessage) {
        Date afterLastMessageCreatedAt = new Date(lastMessage.getEpochTime() + 1);
        final String createdAt = DateUtils.timestampFormat.format(afterLastMessageCreatedAt);
        final long epochTime = DateUtils.toEpochTime(createdAt);
        optionMessage.setCreatedAt(createdAt);
        optionMessage.setEpochTime(epochTime);
    }

}
