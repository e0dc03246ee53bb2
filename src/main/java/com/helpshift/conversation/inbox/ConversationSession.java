package com.helpshift.conversation.inbox;

import com.helpshift.account.domainmodel.Account;
import com.helpshift.common.domain.Domain;
import com.helpshift.common.domain.DomainAction;
import com.helpshift.common.domain.DomainTask;
import com.helpshift.common.domain.network.AuthNetwork;
import com.helpshift.common.domain.network.ErrorHandlingNetwork;
import com.helpshift.common.domain.network.PostNetwork;
import com.helpshift.common.domain.network.RequestParams;
import com.helpshift.common.domain.network.RetryNetwork;
import com.helpshift.common.domain.network.VersionedNetwork;
import com.helpshift.common.platform.Platform;
import com.helpshift.common.platform.network.RequestData;
import com.helpshift.conversation.controller.BaseConversationPresenter;
import com.helpshift.conversation.controller.Conversation;
import com.helpshift.conversation.loaders.ConversationSyncer;
import com.helpshift.conversation.storage.ConversationStore;
import com.helpshift.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One account's conversations: those fetched from the store, the unread count, and the inbox
 * work on the domain's executors (sync, pre-issue reset, removal, the changes kept for the
 * backend).
 */
public class ConversationSession {
    /** Held while a conversation is removed from the store. */
    static final Object LOCK = new Object();

    final Platform platform;
    final Domain domain;
    final ConversationStore store;
    Account account;
    /** Local ids of the conversations being removed. */
    final Set<Long> removals = Collections.newSetFromMap(new ConcurrentHashMap<Long, Boolean>());
    private List<Conversation> fetched;
    private final AtomicBoolean syncQueued = new AtomicBoolean();

    public ConversationSession(Platform platform, Domain domain, Account account) {
        this.platform = platform;
        this.domain = domain;
        this.account = account;
        this.store = platform.getConversationStore();
    }

    /** Reads the account's conversations from the store. */
    public synchronized void load() {
        fetched = store.getConversations(account.getId());
        for (Conversation conversation : fetched) {
            conversation.init(platform, domain, account);
        }
    }

    public synchronized void refreshAccount(Account account) {
        this.account = account;
        load();
    }

    /** The next read loads from the store again. */
    public synchronized void invalidate() {
        fetched = null;
    }

    /** The account's conversations, without those being removed. */
    public synchronized List<Conversation> getFetchedConversations() {
        if (fetched == null) {
            load();
        }
        List<Conversation> conversations = new ArrayList<>();
        for (Conversation conversation : fetched) {
            if (!removals.contains(conversation.localId)) {
                conversations.add(conversation);
            }
        }
        return conversations;
    }

    /** Loads again and refreshes the presenter's view, if any. */
    public void refresh(BaseConversationPresenter presenter) {
        load();
        if (presenter != null) {
            presenter.refreshView();
        }
    }

    public int getUnreadCount() {
        return store.getUnreadCount(account.getId());
    }

    /**
     * On the serial executor: sends the kept changes, fetches the history's first page while the
     * account has no conversation, and polls each conversation (which also sends its unsent
     * messages). A sync asked for while one waits to start is that one.
     */
    public void sync() {
        if (syncQueued.compareAndSet(false, true)) {
            domain.runSerial(new SyncTask());
        }
    }

    /** Tells the backend that the pre-issue is given up (on the serial executor). */
    public void resetPreissue(Conversation conversation) {
        domain.runSerial(new PreissueResetTask(this, account, conversation));
    }

    /**
     * Deletes the conversation from the store (on the serial executor), then refreshes the
     * presenter, if any.
     */
    public void remove(Conversation conversation, BaseConversationPresenter presenter) {
        removals.add(conversation.localId);
        domain.runSerial(new ConversationRemovalTask(this, new Deletion(conversation.localId), conversation, presenter));
    }

    /** Replays each change kept for the backend (Platform.postUpdate) on the serial executor. */
    public void flush() {
        for (Conversation conversation : store.getConversations(account.getId())) {
            for (Map.Entry<String, Pair<Integer, String>> update : store.getUpdates(conversation.localId).entrySet()) {
                domain.runSerial(new ReplayTask(new ReplayArgs(this, conversation.localId, update.getKey(),
                        update.getValue().first, update.getValue().second)));
            }
        }
    }

    /**
     * Sends one kept change of the conversation to the backend; once it has it, the change is no
     * longer kept (unless changed again meanwhile). A change of a conversation no longer stored is
     * dropped.
     */
    public void replay(Long conversationId, String key, int type, String value) {
        Conversation conversation = store.getConversation(conversationId);
        if (conversation != null) {
            HashMap<String, String> params = RequestParams.forAccount(account);
            params.put("key", key);
            params.put("type", String.valueOf(type));
            params.put("value", value);
            PostNetwork request = new PostNetwork(conversation.getPath() + "updates/", domain, platform);
            new AuthNetwork(new ErrorHandlingNetwork(new RetryNetwork(new VersionedNetwork(request)), platform))
                    .makeRequest(new RequestData(params));
        }
        store.deleteUpdate(conversationId, key, value);
    }

    /** The arguments of one replay. */
    static class ReplayArgs {
        final ConversationSession session;
        final Long conversationId;
        final String key;
        final int type;
        final String value;

        ReplayArgs(ConversationSession session, Long conversationId, String key, int type, String value) {
            this.session = session;
            this.conversationId = conversationId;
            this.key = key;
            this.type = type;
            this.value = value;
        }
    }

    class Deletion implements DomainAction {
        final Long localId;

        Deletion(Long localId) {
            this.localId = localId;
        }

        @Override
        public void execute() {
            store.deleteConversation(localId);
        }
    }

    class SyncTask extends DomainTask {
        @Override
        public void execute() {
            syncQueued.set(false);
            new FlushTask(ConversationSession.this).run();
            if (store.getConversations(account.getId()).isEmpty()) {
                new ConversationSyncer(platform, domain, account).syncConversation();
            }
            new PollTask(ConversationSession.this).run();
        }
    }
}
