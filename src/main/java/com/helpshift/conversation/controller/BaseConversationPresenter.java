package com.helpshift.conversation.controller;

import com.helpshift.account.domainmodel.Account;
import com.helpshift.common.ListUtils;
import com.helpshift.common.StringUtils;
import com.helpshift.common.domain.Domain;
import com.helpshift.common.platform.Platform;
import com.helpshift.common.util.Callback;
import com.helpshift.configuration.domainmodel.SettingsDM;
import com.helpshift.conversation.activeconversation.message.AdminAttachmentMessageDM;
import com.helpshift.conversation.activeconversation.message.AdminImageAttachmentMessageDM;
import com.helpshift.conversation.activeconversation.message.HistoryMessage;
import com.helpshift.conversation.activeconversation.message.Message;
import com.helpshift.conversation.dto.IssueState;
import com.helpshift.conversation.loaders.ConversationFetcher;
import com.helpshift.conversation.view.ConversationListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Manages a list of conversations and pushes their updates to the attached view.
 */
public abstract class BaseConversationPresenter implements IssueStateListener,
        LiveUpdateDM.Listener, ConversationFetcher.FetchCallback {
    /**
     * This is null while detached. Every view call checks for null, so updates that arrive after
     * detachView are dropped.
     */
    private ConversationListView view;
    protected Platform platform;
    protected Domain domainModel;
    protected Account account;
    protected LiveUpdateDM liveUpdate;
    private SettingsDM settings;
    /**
     * Lets at most one fetch run at a time. The fetch's closing callback (onSuccess or onError)
     * must reset it, or scheduleFetch never fetches again.
     */
    private AtomicBoolean fetchInProgress = new AtomicBoolean(false);
    protected ConversationFetcher fetcher;

    public BaseConversationPresenter(Platform platform,
                                     Domain domainModel, Account account,
                                     ConversationFetcher fetcher) {
        this.platform = platform;
        this.domainModel = domainModel;
        this.account = account;
        this.fetcher = fetcher;
        this.settings = domainModel.getSettings();
    }

    public void setLiveUpdate(LiveUpdateDM liveUpdate) {
        this.liveUpdate = liveUpdate;
    }

    public void attachView(ConversationListView view) {
        this.view = view;
        // While attached, the current conversation reports its issue-state changes back to this
        // presenter.
        getCurrentConversation().setIssueStateListener(this);
    }

    /**
     * The view is refreshed before the state check. The conversation is saved only when its issue
     * state actually changed.
     */
    public void applyUpdate(Conversation newConversation, ConversationMessageLists messageLists) {
        Conversation oldConversation = getCurrentConversation();
        IssueState oldState = oldConversation.issueState;
        oldConversation.mergeFrom(newConversation, true, messageLists);
        if (view != null) {
            view.onConversationUpdated();
        }
        IssueState newState = oldConversation.issueState;
        if (newState != oldState) {
            oldConversation.save();
            onIssueStateChanged(newState);
        }
    }

    /**
     * Returns whether the message state changed. Only then is the conversation saved and the new
     * issue state pushed to the view.
     */
    public boolean updateMessageState(int messageType, String refersId,
                                      boolean isRedacted) {
        Conversation conversation = getCurrentConversation();
        boolean isStateUpdated = conversation.updateMessageState(messageType,
                refersId, isRedacted);
        if (isStateUpdated) {
            conversation.save();

            // Notify this state change to View
            onIssueStateChanged(conversation.issueState);
        }
        return isStateUpdated;
    }

    /**
     * Gives admin attachment messages the current view, which may be null. Other message types are
     * left unchanged.
     */
    public void updateAttachment(Message messageDM) {
        switch (messageDM.messageType) {
            case ADMIN_IMAGE_ATTACHMENT:
                ((AdminImageAttachmentMessageDM) messageDM).setView(view);
                break;
            case ADMIN_ATTACHMENT:
                ((AdminAttachmentMessageDM) messageDM).setView(view);
                break;
        }
    }


    public void updateIssue(Conversation newConversation, ConversationMessageLists messageLists) {
        Conversation oldConversation = getCurrentConversation();
        IssueState oldState = oldConversation.issueState;
        // The old issue type is captured before mergeFrom overwrites it, because the
        // preissue-to-issue check below needs both values.
        final String oldIssueType = oldConversation.issueType;
        oldConversation.mergeFrom(newConversation, true,
                messageLists);
        if (view != null) {
            view.onConversationUpdated();
        }

        // Start live updates once a pre-issue has turned into an issue.
        if ("preissue".equals(oldIssueType) && "issue".equals(oldConversation.issueType)) {
            requestLiveUpdate();
        }

        IssueState newState = oldConversation.issueState;
        if (newState != oldState) {
            oldConversation.save();
            onIssueStateChanged(newState);
        }
    }

    /**
     * Matches by serverId when the current conversation has one, else by preissueId. With
     * neither, nothing matches, not even the current conversation.
     */
    public boolean isSameConversation(Conversation conversation) {
        if (conversation == null) return false;

        // get current conversation model
        Conversation currentConversation = getCurrentConversation();
        if (currentConversation == null) return false;

        // Compare by server id when the current conversation has one
        if (!StringUtils.isEmpty(currentConversation.serverId)) {
            // A current serverId never matches a candidate whose serverId is null.
            return currentConversation.serverId.equals(conversation.serverId);
        } else if (!StringUtils.isEmpty(currentConversation.preissueId)) {
            // otherwise compare by pre-issue server id
            return currentConversation.preissueId.equals(conversation.preissueId);
        } else {
            return false;
        }
    }

    @Override
    public void onSuccess(List<Conversation> conversations, boolean shouldFetchMore) {
        if (view != null) {
            view.onFetchCompleted();
        }
        // A null or empty result still clears the fetch flag and shows an empty list.
        if (ListUtils.isEmpty(conversations)) {
            fetchInProgress.set(false);
            if (view != null) {
                view.showConversations(new ArrayList<Conversation>(), shouldFetchMore);
            }
            return;
        }
        for (Conversation c : conversations) {
            c.init(platform, domainModel, account);
            // Messages are prepared as current only for the conversation matching the current one,
            // and only while that one is active.
            boolean isCurrent = isSameConversation(c) && getCurrentConversation().isActive();
            c.prepareMessages(c.messages, isCurrent);
        }
        mergeConversations(conversations);
        if (view != null) {
            // The view receives the fetched list itself, not the merged list held by the
            // presenter.
            view.showConversations(conversations, shouldFetchMore);
        }
        // The flag is cleared only after the view is updated, so a scheduleFetch made from inside
        // showConversations is skipped.
        fetchInProgress.set(false);
    }

    @Override
    public void onStart() {
        if (view != null) view.onFetchStarted();
    }

    public void pauseLiveUpdate() {
        if (liveUpdate != null) {
            liveUpdate.pause();
        }
    }

    /**
     * Detach from view
     */
    public void detachView() {
        view = null;
        // The cast selects the IssueStateListener overload of setIssueStateListener for the null
        // argument.
        getCurrentConversation().setIssueStateListener((IssueStateListener) null);
    }

    /**
     * Starts live updates for the current conversation when they are enabled.
     */
    public void requestLiveUpdate() {
        Conversation conversation = getCurrentConversation();
        // Live updates need a live-update object, an open conversation and the setting enabled.
        // The serverId is passed on even if it is empty.
        if (liveUpdate != null && !conversation.isClosed() && settings.isLiveUpdateEnabled()) {
            liveUpdate.start(this, conversation.serverId);
        }
    }

    protected ConversationSummary createSummary(Conversation conversation) {
        if (conversation == null) {
            return null;
        }
        String conversationCursor = conversation.getDisplayId();
        // The message cursor falls back to the display id when there are no messages. Otherwise it
        // is the first (oldest) message's time.
        String messageCursor = ListUtils.isEmpty(conversation.messages) ? conversationCursor : conversation.messages.get(0).createdAt;
        return new ConversationSummary(conversationCursor, messageCursor);
    }

    public List<ConversationListItem> getItems() {
        List<Conversation> allConversations = getConversations();
        List<ConversationListItem> allConversationItems = new ArrayList<>();
        if (ListUtils.isEmpty(allConversations)) {
            return allConversationItems;
        }
        final int listSize = allConversations.size();
        for (int i = 0; i < listSize; i++) {
            Conversation conv = allConversations.get(i);
            // The position stored in the item is the index in the list returned by
            // getConversations.
            ConversationListItem item = new ConversationListItem(conv.localId, i, conv.getDisplayId(), conv.createdAt, conv.isClosed(), conv.issueState, conv.updatedAt);
            allConversationItems.add(item);
        }
        return allConversationItems;
    }

    public boolean isPendingSync() {
        // This asks the data store, while canSync asks the live-update connection.
        return fetcher.canSync();
    }

    public boolean canSync() {
        return liveUpdate != null && liveUpdate.isConnected() && settings.isLiveUpdateEnabled();
    }

    public void scheduleFetch() {
        // compareAndSet lets only the first caller start a fetch. Later calls return until a
        // callback clears the flag.
        if (fetchInProgress.compareAndSet(false, true)) {
            fetcher.fetch(getSummary(), this);
        }
    }

    @Override
    public void onError() {
        fetchInProgress.set(false);
        if (view != null) view.onFetchFailed();
    }

    public ConversationListView getView() {
        return view;
    }

    @Override
    public void onIssueStateChanged(IssueState state) {
        if (view != null) {
            view.updateIssueState(state);
        }
    }

    @Override
    public void onPendingChanged(boolean isPending) {
        if (view != null) {
            view.updatePendingState(isPending);
        }
    }

    public void refreshView() {
        if (view != null) {
            view.refresh();
        }
    }

    /** Shows the notice among the current conversation's messages. */
    public void addMessage(HistoryMessage message) {
        getCurrentConversation().messages.merge(Collections.<Message>singletonList(message));
    }

    public boolean isViewReady() {
        return view != null && view.isVisible();
    }

    public boolean hasView() {
        return view != null;
    }

    public abstract void setMessageCallback(Callback<Message> callback);

    public abstract void mergeConversations(List<Conversation> items);

    public abstract Conversation getCurrentConversation();

    public abstract List<Conversation> getConversations();

    public abstract void addConversation(Conversation conv);

    public abstract Long getConversationId();

    public abstract ConversationSummary getSummary();

    public abstract void markLatestSelected();

    public abstract boolean isMultiConversation();
}
