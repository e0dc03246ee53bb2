/*
 * Connects the presenter's conversations to a screen. onViewReady binds the current conversation
 * (live update, widgets, footer, read marking), requests a sync and loads every conversation's
 * messages into the MessageTimeline. It then starts a main-thread poll loop that runs each poll on
 * the serial executor and re-posts itself while a view is attached. New and changed messages
 * arrive through the MessageCallback methods, and presenter events through the
 * ConversationListView methods; both update the timeline and then queue a UiUpdate on the UI
 * executor. User actions become DomainTasks on the serial executor, and onViewDestroyed undoes the
 * bindings and clears view, which ends the poll loop and the calls into the view.
 */
package com.helpshift.conversation.messagelist;

import android.os.Handler;
import android.os.Looper;

import com.helpshift.common.domain.Domain;
import com.helpshift.common.domain.DomainTask;
import com.helpshift.common.exception.RootAPIException;
import com.helpshift.common.platform.Platform;
import com.helpshift.configuration.domainmodel.SettingsDM;
import com.helpshift.conversation.activeconversation.message.ConversationFooterState;
import com.helpshift.conversation.activeconversation.message.HistoryLoadingState;
import com.helpshift.conversation.activeconversation.message.Message;
import com.helpshift.conversation.activeconversation.message.ReviewRequestMessage;
import com.helpshift.conversation.activeconversation.message.SpecialMessage;
import com.helpshift.conversation.controller.BaseConversationPresenter;
import com.helpshift.conversation.controller.Conversation;
import com.helpshift.conversation.controller.ConversationView;
import com.helpshift.conversation.controller.LiveUpdateDM;
import com.helpshift.conversation.datastore.ConversationDataStore;
import com.helpshift.conversation.dto.ImageAttachment;
import com.helpshift.conversation.dto.IssueState;
import com.helpshift.conversation.inbox.ConversationSession;
import com.helpshift.conversation.model.Issue;
import com.helpshift.conversation.view.ConversationListView;
import com.helpshift.widget.ConversationWidget;
import com.helpshift.widget.FooterWidget;
import com.helpshift.widget.HeaderWidget;
import com.helpshift.widget.HistoryLoadingWidget;
import com.helpshift.widget.PlatformCheck;
import com.helpshift.widget.ScrollJumperWidget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The conversation screen's model: the presenter's conversations (the current one last) shown in
 * a MessageTimeline, the widgets of the reply bar and footers bound to the view, and the
 * conversation's work on the domain's executors. The view (the screen, also the timeline's
 * listener) calls onViewReady once shown and onViewDestroyed when it goes. While shown, the
 * current conversation is polled every POLL_INTERVAL_MS and live updates are on.
 * <p>
 * The reply input and its send button are the model itself (setInputEnabled).
 */
public abstract class ConversationScreenModel implements ConversationListView, ConversationDataStore.MessageCallback {
    /**
     * The delay between one poll being scheduled and its start; the next delay is posted only when
     * a poll finishes, so polls never pile up.
     */
    static final long POLL_INTERVAL_MS = 10000;

    final Platform platform;
    final Domain taskQueue;
    final BaseConversationPresenter presenter;
    ConversationView view;
    final ConversationUiBinder uiBinder;
    final SettingsDM settings;
    final ConversationSession domainModel;
    /**
     * addAll and onMessageUpdated ignore events while this timeline's getMessages() returns null,
     * so messages delivered before initMessages loads it are dropped, not queued.
     */
    final MessageTimeline messageList;
    /**
     * Set by the subclass's initWidget; bindWidget installs it as the attachment widget in place
     * of the PlatformCheck the constructor put there.
     */
    ConversationWidget widget;
    /** The list shows its newest message. */
    volatile boolean atBottom = true;
    /**
     * Bound to the main looper, so the poll loop's delays run on the main thread even when Poll
     * itself runs elsewhere.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One shared Runnable, so removeCallbacks(poll) in onViewDestroyed cancels whichever delay is
     * pending.
     */
    private final Runnable poll = new PollStarter();

    /**
     * createUiBinder is called from this constructor, so a subclass's own fields are not yet
     * assigned when its override runs.
     */
    ConversationScreenModel(Platform platform, ConversationSession domainModel, ConversationDataStore dataStore,
                            BaseConversationPresenter presenter, ConversationView view, boolean isRelaunch) {
        this.platform = platform;
        this.taskQueue = domainModel.domain;
        this.domainModel = domainModel;
        this.presenter = presenter;
        this.view = view;
        this.settings = taskQueue.getSettings();
        messageList = new MessageTimeline(platform, taskQueue);
        uiBinder = createUiBinder(taskQueue);
        // Every widget slot gets a default before setConversationView binds the view; bindWidget
        // later replaces the attachment slot with the subclass's widget.
        uiBinder.setReplyWidget(new PlatformCheck());
        uiBinder.setAttachmentWidget(new PlatformCheck());
        uiBinder.setHeaderWidget(new HeaderWidget());
        uiBinder.setSendReplyWidget(new PlatformCheck());
        uiBinder.setResolutionWidget(new PlatformCheck());
        uiBinder.setFooterWidget(new FooterWidget());
        uiBinder.setHistoryLoadingWidget(new HistoryLoadingWidget());
        uiBinder.setScrollJumperWidget(new ScrollJumperWidget());
        uiBinder.setConversationView(view);
    }

    /**
     * Shows the presenter's conversations, if any (with none, the view model starts one).
     */
    public void onViewReady() {
        // With no conversations nothing is bound or loaded, yet the poll loop below still starts;
        // Poll skips polling while the list is empty.
        if (!presenter.getConversations().isEmpty()) {
            // Binding comes first, so attachView and the footer are in place before the sync is
            // requested and the timeline is filled; the list is then told to redraw once.
            resetConversationState();
            refreshConversation();
            initMessages();
            view.notifyRefreshList();
            updateUi();
        }
        // The first poll runs POLL_INTERVAL_MS after the view is ready; each Poll schedules the
        // next one.
        handler.postDelayed(poll, POLL_INTERVAL_MS);
    }

    /** The view is gone: nothing reaches it any more, live updates and polls stop. */
    public void onViewDestroyed() {
        // Removing the pending post stops a queued start; a Poll already on the executor still
        // finishes, but it sees view null and posts no further poll.
        handler.removeCallbacks(poll);
        messageList.detachListener();
        uiBinder.setConversationView(null);
        view = null;
        // The presenter and its live update were bound only when conversations existed, so they
        // are undone only then.
        if (!presenter.getConversations().isEmpty()) {
            presenter.pauseLiveUpdate();
            presenter.detachView();
        }
        // Every conversation the presenter now lists stops reporting messages here, including
        // those added later through showConversations.
        for (Conversation conversation : presenter.getConversations()) {
            conversation.messages.setCallback(null);
        }
    }

    /**
     * Binds the current conversation: the presenter reports its changes here, live updates start,
     * the attach button and the footer follow its state, and the view shows the widgets.
     */
    void resetConversationState() {
        // The footer below is chosen from this conversation's issueState.
        Conversation conversation = presenter.getCurrentConversation();
        presenter.attachView(this);
        // The previous live update is paused before a new LiveUpdateDM replaces it and is
        // requested, so calling this again starts a fresh one.
        presenter.pauseLiveUpdate();
        presenter.setLiveUpdate(new LiveUpdateDM(platform, taskQueue));
        presenter.requestLiveUpdate();
        bindWidget();
        // With the resolution question turned off in settings, footerFor queues a ResolutionTask,
        // so binding can itself accept a requested resolution.
        footerFor(conversation.issueState);
        uiBinder.refreshAll();
        // Marking as read waits on the serial executor behind any task already queued there.
        taskQueue.runSerial(new MarkConversationReadTask(this));
    }

    private void bindWidget() {
        initWidget();
        uiBinder.setAttachmentWidget(widget);
        taskQueue.runOnUI(new RefreshTask(uiBinder));
    }

    /** Fills the timeline with the conversations' messages; they report new ones here. */
    protected void initMessages() {
        // Messages are appended conversation by conversation in the presenter's order, and the
        // callback is set in the same loop, so each conversation's later messages go to addAll.
        List<Message> messages = new ArrayList<>();
        for (Conversation conversation : presenter.getConversations()) {
            messages.addAll(getConversationMessages(conversation));
            conversation.messages.setCallback(this);
        }
        // The view is cast to TimelineListener, so the ConversationView given to the constructor
        // must also implement it.
        messageList.loadMessages(issues(), messages, false, (TimelineListener) view);
        // A pending sync means earlier conversations may still come, so the history row offers
        // MORE; otherwise it shows NONE.
        uiBinder.onHistoryLoadingStateChanged(presenter.isPendingSync() ? HistoryLoadingState.MORE : HistoryLoadingState.NONE);
    }

    /**
     * Pairs each conversation with its position; three conversations give indexes 0, 1 and 2, with
     * 2 for the last one.
     */
    private List<Issue> issues() {
        List<Issue> issues = new ArrayList<>();
        List<Conversation> conversations = presenter.getConversations();
        for (int i = 0; i < conversations.size(); i++) {
            issues.add(new Issue(conversations.get(i), i));
        }
        return issues;
    }

    /** The conversations' states and titles changed: the timeline takes them. */
    void updateMessageList() {
        messageList.setIssues(issues());
    }

    /** Brings a conversation the backend knows up to date. */
    public void refreshConversation() {
        Conversation conversation = presenter.getCurrentConversation();
        if (conversation.serverId != null || conversation.preissueId != null) {
            conversation.requestSync();
        }
    }

    /** New messages of the conversations (on the executor that got them). */
    @Override
    public void addAll(Collection<? extends Message> messages) {
        // Without loaded messages the timeline cannot place new ones, so they are ignored.
        if (messageList.getMessages() == null) {
            return;
        }
        messageList.addMessages(messages);
        boolean fromSupport = false;
        for (Message message : messages) {
            // Only support messages that have a serverId and are not SpecialMessages reach
            // prepareMessage and end the sending state.
            if (message.isFromSupport() && !(message instanceof SpecialMessage) && message.serverId != null) {
                fromSupport = true;
                prepareMessage(message);
            }
        }
        // One such reply is enough to end the waiting state set by showSendingState or
        // showLoadingIndicator.
        if (fromSupport) {
            setSending(false);
        }
        // Away from the newest message, the jumper is marked as having something new; onScrolled
        // clears the mark on reaching the bottom.
        if (!atBottom) {
            uiBinder.scrollJumperWidget.setNewMessage(true);
        }
        // updateUi is queued on the UI executor because this method runs on the executor that
        // delivered the messages.
        taskQueue.runOnUI(new UiUpdate());
    }

    @Override
    public void onMessageUpdated(Message message) {
        if (messageList.getMessages() == null) {
            return;
        }
        // A message that became invisible is removed from the timeline instead of refreshed.
        if (message.isVisible()) {
            messageList.refreshMessage(message);
        } else {
            new RemoveMessagesTask(messageList, Collections.singletonList(message)).execute();
        }
        taskQueue.runOnUI(new UiUpdate());
    }

    /** The footer follows the conversation's state. */
    public void onIssueStateChanged(IssueState state) {
        footerFor(state);
        updateMessageList();
    }

    /**
     * A requested resolution shows the question when showConversationResolutionQuestion is on, and
     * otherwise is accepted at once with solved true. An accepted one asks for a rating until
     * csatSubmitted is set, the closing states offer a new conversation, and any other state
     * restores the reply bar.
     */
    private void footerFor(IssueState state) {
        Conversation conversation = presenter.getCurrentConversation();
        switch (state) {
            case RESOLUTION_REQUESTED:
                if (settings.getBoolean("showConversationResolutionQuestion")) {
                    uiBinder.showConversationEndedFooter();
                } else {
                    taskQueue.runSerial(new ResolutionTask(conversation, true));
                }
                break;
            case RESOLUTION_ACCEPTED:
                uiBinder.setFooterState(conversation.csatSubmitted
                        ? ConversationFooterState.START_NEW_CONVERSATION : ConversationFooterState.CSAT_RATING);
                break;
            case RESOLUTION_REJECTED:
            case REJECTED:
            case ARCHIVED:
            case COMPLETED_ISSUE_CREATED:
                uiBinder.setFooterState(ConversationFooterState.START_NEW_CONVERSATION);
                break;
            default:
                resetToReplyFooter();
        }
    }

    void resetToReplyFooter() {
        uiBinder.resetToReplyFooter();
    }

    /** The user's answer to the resolution question. */
    public void markConversationResolutionStatus(boolean solved) {
        taskQueue.runSerial(new ResolutionTask(presenter.getCurrentConversation(), solved));
    }

    public void submitCsat(int rating, String feedback) {
        // The footer moves to START_NEW_CONVERSATION at once, without waiting for the queued
        // rating task.
        taskQueue.runSerial(new SubmitCsatRatingTask(this, rating, feedback, presenter.getCurrentConversation()));
        uiBinder.setFooterState(ConversationFooterState.START_NEW_CONVERSATION);
    }

    public void requestReview(ReviewRequestMessage message) {
        taskQueue.runSerial(new RequestReviewTask(this, message));
    }

    public void sendAttachment(ImageAttachment attachment) {
        taskQueue.runSerial(new SendAttachmentTask(this, attachment, ""));
    }

    /** Earlier messages: the presenter fetches the next page (from the store, then the backend). */
    public void loadHistory() {
        taskQueue.runSerial(new NotifyViewUpdateTask(this));
    }

    /** The list was scrolled: away from the newest message the jumper shows, at it it goes. */
    public void onScrolled(boolean atBottom) {
        this.atBottom = atBottom;
        uiBinder.scrollJumperWidget.setVisible(!atBottom);
        if (atBottom) {
            uiBinder.scrollJumperWidget.setNewMessage(false);
        }
    }

    public void onScrollJumperClicked() {
        taskQueue.runOnUI(new ScrollToBottomTask(this));
    }

    /** The reply text changed: the send button follows. */
    public void onReplyChanged() {
        uiBinder.updateSendReplyButton();
    }

    /** The user needs a new conversation: the view opens one. */
    void startNewConversation() {
        // The view is read once into a local, so an onViewDestroyed between the check and the call
        // cannot null it.
        ConversationView view = this.view;
        if (view != null) {
            view.openFreshConversationScreen();
        }
    }

    /** The user's reply (not to a bot's question). */
    protected void sendReply(String message) {
        sendText(message);
    }

    /** Sends the reply that the view shows. */
    void sendTextMessage() {
        ConversationView view = this.view;
        if (view != null) {
            sendText(view.getReply());
        }
    }

    private void sendText(String text) {
        // Null, empty or whitespace-only text sends nothing and leaves the field as it is;
        // otherwise the trimmed text is queued, so "  hi " is sent as "hi".
        if (text == null || text.trim().isEmpty()) {
            return;
        }
        taskQueue.runSerial(new SendReplyTask(this, text.trim()));
        // The field clear is queued on the UI executor and the send on the serial one, so neither
        // waits for the other.
        taskQueue.runOnUI(new ClearReplyTask(this));
    }

    /** The reply leaves the field, and the bar waits for the answer. */
    void showSendingState() {
        taskQueue.runOnUI(new ClearReplyTask(this));
        setSending(true);
    }

    /** The bot is answering: the bar waits. */
    void showLoadingIndicator() {
        setSending(true);
    }

    void setSending(boolean sending) {
        uiBinder.setSending(sending);
    }

    void clearErrors() {
        ConversationView view = this.view;
        if (view != null) {
            view.hideReplyValidationFailedError();
        }
    }

    /** The reply bar shows as the widgets say (a plain reply bar after a bot's question). */
    void resetReplyValidation() {
        uiBinder.updateSendReplyUI();
    }

    /** Sending is allowed: the reply bar shows, unless a footer or the question takes its place. */
    void updateSendReplyAllowed(boolean allowed) {
        // The reply bar changes only while no footer state is set and the resolution question is
        // hidden; otherwise the call has no effect, even with allowed true.
        if (uiBinder.footerWidget.getState() == ConversationFooterState.NONE && !uiBinder.resolutionWidget.isVisible()) {
            uiBinder.sendReplyWidget.setVisible(allowed);
        }
    }

    /** Recomputes the send button (posted to the UI thread). */
    abstract void setInputEnabled(boolean enabled);

    protected abstract void initWidget();

    protected abstract ConversationUiBinder createUiBinder(Domain domain);

    protected abstract List<Message> getConversationMessages(Conversation conversation);

    public abstract void refreshList();

    public abstract void updateUi();

    public abstract void onSkip();

    /** A message from support reached the screen. */
    public abstract void prepareMessage(Message message);

    public abstract void onPollSuccess();

    public abstract void onPollFailure();

    /** The conversation got its pre-issue. */
    public abstract void onIssueUpdated(long issueId);

    /** Creating the pre-issue failed. */
    public abstract void handleError(Exception exception);

    @Override
    public void onConversationUpdated() {
        // A changed conversation updates the timeline's states, then the subclass's widget is
        // rebuilt, rebound and refreshed on the UI executor.
        updateMessageList();
        bindWidget();
    }

    @Override
    public void onFetchStarted() {
        uiBinder.onHistoryLoadingStateChanged(HistoryLoadingState.LOADING);
    }

    @Override
    public void onFetchCompleted() {
        uiBinder.onHistoryLoadingStateChanged(HistoryLoadingState.NONE);
    }

    @Override
    public void onFetchFailed() {
        uiBinder.onHistoryLoadingStateChanged(HistoryLoadingState.ERROR);
    }

    /**
     * A page of earlier conversations: those new to the presenter bring their messages (older
     * messages of the others reach addAll).
     */
    @Override
    public void showConversations(List<Conversation> conversations, boolean more) {
        List<Conversation> shown = presenter.getConversations();
        for (Conversation conversation : conversations) {
            // Conversations of the page that the presenter does not list are skipped entirely:
            // they get no callback and add no messages.
            if (shown.contains(conversation)) {
                conversation.messages.setCallback(this);
                messageList.addMessages(getConversationMessages(conversation));
            }
        }
        updateMessageList();
        // The more flag alone decides whether the history row offers another page.
        uiBinder.onHistoryLoadingStateChanged(more ? HistoryLoadingState.MORE : HistoryLoadingState.NONE);
    }

    @Override
    public void updateIssueState(IssueState state) {
        onIssueStateChanged(state);
    }

    /** The live connection's progress shows nowhere. */
    @Override
    public void updatePendingState(boolean isPending) {
    }

    @Override
    public void refresh() {
        refreshList();
    }

    @Override
    public boolean isVisible() {
        // Visible from construction until onViewDestroyed clears view, whether or not onViewReady
        // has run.
        return view != null;
    }

    /**
     * Wraps updateUi so that callbacks on other executors can queue it with runOnUI.
     */
    class UiUpdate extends DomainTask {
        @Override
        public void execute() {
            updateUi();
        }
    }

    /** Polls the current conversation on the serial executor, then again later while shown. */
    class PollStarter implements Runnable {
        @Override
        public void run() {
            taskQueue.runSerial(new Poll());
        }
    }

    class Poll extends DomainTask {
        @Override
        public void execute() {
            // Runs on the serial executor, in order with the other tasks queued there.
            try {
                if (!presenter.getConversations().isEmpty()) {
                    presenter.getCurrentConversation().poll();
                }
                onPollSuccess();
            } catch (RootAPIException e) {
                onPollFailure();
            } finally {
                // The next poll is scheduled only while a view is attached, which ends the loop
                // after onViewDestroyed.
                if (view != null) {
                    handler.postDelayed(poll, POLL_INTERVAL_MS);
                }
            }
        }
    }

    /**
     * The conversation is captured when the task is made, so a later change of the current
     * conversation does not redirect the answer.
     */
    static class ResolutionTask extends DomainTask {
        final Conversation conversation;
        final boolean solved;

        ResolutionTask(Conversation conversation, boolean solved) {
            this.conversation = conversation;
            this.solved = solved;
        }

        @Override
        public void execute() {
            conversation.markResolution(solved);
        }
    }
}
