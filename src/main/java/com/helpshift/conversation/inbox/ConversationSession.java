/*
 * Keeps one account's conversations in memory and sends the account's inbox work to the backend.
 * The conversations are loaded from the conversation store on demand, and those queued for
 * deletion are filtered out. Network calls go through one wrapper chain around a PostNetwork.
 * Longer work runs as tasks on the domain's serial executor, so syncs, replays, resets and
 * removals run one after another. The fetched list is guarded by the instance monitor, while the
 * removal set and the sync flag are concurrent so any thread can touch them.
 */
package com.helpshift.conversation.inbox;

import android.os.Handler;
import android.os.Looper;

import com.helpshift.account.domainmodel.Account;
import com.helpshift.common.StringUtils;
import com.helpshift.common.domain.Domain;
import com.helpshift.common.domain.DomainAction;
import com.helpshift.common.domain.DomainTask;
import com.helpshift.common.domain.network.AuthNetwork;
import com.helpshift.common.domain.network.ErrorHandlingNetwork;
import com.helpshift.common.domain.network.PostNetwork;
import com.helpshift.common.domain.network.RequestParams;
import com.helpshift.common.domain.network.RetryNetwork;
import com.helpshift.common.domain.network.VersionedNetwork;
import com.helpshift.common.exception.RootAPIException;
import com.helpshift.common.platform.Platform;
import com.helpshift.common.platform.network.RequestData;
import com.helpshift.common.util.DateUtils;
import com.helpshift.conversation.controller.BaseConversationPresenter;
import com.helpshift.conversation.controller.Conversation;
import com.helpshift.conversation.dto.ImageAttachment;
import com.helpshift.conversation.loaders.ConversationSyncer;
import com.helpshift.conversation.messagelist.ConversationScreenModel;
import com.helpshift.conversation.storage.ConversationStore;
import com.helpshift.support.Support;
import com.helpshift.util.Pair;

import org.json.JSONObject;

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

    /**
     * Handed to each loaded conversation by init, and used for the store, the response parser and
     * the clock.
     */
    final Platform platform;
    public final Domain domain;
    final ConversationStore store;
    /**
     * Not final: refreshAccount swaps it, and every later request and store read uses the new
     * account.
     */
    Account account;
    /** Local ids of the conversations being removed. */
    final Set<Long> removals = Collections.newSetFromMap(new ConcurrentHashMap<Long, Boolean>());
    /**
     * Null until the first load and again after invalidate. Only load replaces it, as a whole, and
     * it is read only under the monitor.
     */
    private List<Conversation> fetched;
    /**
     * True from the moment sync queues a SyncTask until that task starts; while it is true,
     * further sync calls queue nothing.
     */
    private final AtomicBoolean syncQueued = new AtomicBoolean();
    /** What the user left in the new-conversation form: it shows there again. */
    public volatile String draftDescription;
    /**
     * Kept with the draft description so the form can show the picked image again. It is volatile,
     * so a write on one thread is seen by a read on another.
     */
    public volatile ImageAttachment draftImage;

    public ConversationSession(Platform platform, Domain domain, Account account) {
        this.platform = platform;
        this.domain = domain;
        this.account = account;
        // The store is taken once here; all reads and writes of this session go to it.
        this.store = platform.getConversationStore();
    }

    /** Reads the account's conversations from the store. */
    public synchronized void load() {
        // init gives each stored conversation the platform, domain and account before any caller
        // sees it.
        fetched = store.getConversations(account.getId());
        for (Conversation conversation : fetched) {
            conversation.init(platform, domain, account);
        }
    }

    public synchronized void refreshAccount(Account account) {
        // The account is set first and then loaded, so fetched always belongs to the account in
        // use.
        this.account = account;
        load();
    }

    /** The next read loads from the store again. */
    public synchronized void invalidate() {
        fetched = null;
    }

    /** The account's conversations, without those being removed. */
    public synchronized List<Conversation> getFetchedConversations() {
        // Lazy load: the first read, and the first read after invalidate, goes to the store.
        if (fetched == null) {
            load();
        }
        // A new list is built on each call, so callers can't change fetched. A conversation passed
        // to remove is left out at once, before its Deletion has run on the executor.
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

    /** The account's newest open conversation (as stored now), or null. */
    public synchronized Conversation getActiveConversation() {
        // Loads again so that a conversation stored since the last load counts.
        load();
        Conversation active = null;
        // Keeps the last active conversation in the store's order, not the first; with none active
        // the result is null.
        for (Conversation conversation : getFetchedConversations()) {
            if (conversation.isActive()) {
                active = conversation;
            }
        }
        return active;
    }

    /** A new conversation of the account, stored: a pre-issue to be (createPreIssue). */
    public synchronized Conversation getConversation() {
        Conversation conversation = new Conversation();
        // Marked as a pre-issue and stored locally; no request is made here.
        conversation.issueType = "preissue";
        conversation.init(platform, domain, account);
        conversation.createdAt = DateUtils.getCurrentTime(platform);
        store.insertConversations(Collections.singletonList(conversation));
        // Reloads so the new conversation is in fetched too.
        load();
        return conversation;
    }

    /**
     * Gets the presenter's current conversation its pre-issue from the backend (on the serial
     * executor, once the UI thread's work under way is done: the screen greets first), then live
     * updates; the screen hears of it (onIssueUpdated), or of the failure (handleError).
     */
    public void createPreIssue(BaseConversationPresenter presenter, ConversationScreenModel screen) {
        // Posting to the main looper puts the start behind what the UI thread already has queued.
        // Only then does PreissueStart queue the request on the serial executor.
        new Handler(Looper.getMainLooper()).post(new PreissueStart(new PreissueCreation(presenter, screen)));
    }

    /**
     * Starts a conversation with its first message and the user's name and email (the app's
     * custom metadata with it), and stores it. Errors propagate.
     */
    public Conversation createConversation(String description, String email, String name) {
        // Example: with an empty email, the params carry the account's request params, the message
        // and the name only; a non-empty email is added as it is.
        HashMap<String, String> params = RequestParams.forAccount(account);
        params.put("message", description);
        params.put("name", name);
        if (!StringUtils.isEmpty(email)) {
            params.put("email", email);
        }
        // Custom metadata, when set, is sent as one JSON string under "meta".
        Map<String, Object> metadata = domain.getSettings().getCustomMetadata();
        if (metadata != null) {
            params.put("meta", new JSONObject(metadata).toString());
        }
        // Any error of the request propagates from here, before anything is stored or the delegate
        // is told.
        Conversation conversation = post("/issues/", params);
        conversation.init(platform, domain, account);
        store.insertConversations(Collections.singletonList(conversation));
        load();
        // The app's delegate hears of the new conversation only after it is stored.
        Support.Delegate delegate = Support.getDelegate();
        if (delegate != null) {
            delegate.newConversationStarted(description);
        }
        return conversation;
    }

    private Conversation post(String path, HashMap<String, String> params) {
        // The PostNetwork is wrapped, from the inside out, in VersionedNetwork, RetryNetwork,
        // ErrorHandlingNetwork and AuthNetwork, and the request is made on the outermost wrapper.
        // The response body is parsed as a single conversation.
        PostNetwork request = new PostNetwork(path, domain, platform);
        String body = new AuthNetwork(new ErrorHandlingNetwork(new RetryNetwork(new VersionedNetwork(request)), platform))
                .makeRequest(new RequestData(params)).body;
        return platform.getResponseParser().parseConversation(body);
    }

    public int getUnreadCount() {
        // Read from the store on each call, not from fetched.
        return store.getUnreadCount(account.getId());
    }

    /**
     * On the serial executor: sends the kept changes, fetches the history's first page while the
     * account has no conversation, and polls each conversation (which also sends its unsent
     * messages). A sync asked for while one waits to start is that one.
     */
    public void sync() {
        // Example: three sync calls before the first SyncTask starts queue one task. A call made
        // while that task runs queues a second one, because the task clears the flag as it starts.
        if (syncQueued.compareAndSet(false, true)) {
            domain.runSerial(new SyncTask());
        }
    }

    /** Tells the backend that the pre-issue is given up (on the serial executor). */
    public void resetPreissue(Conversation conversation) {
        // Captures the current account, so the reset is made for the account in use at the moment
        // it was asked for.
        domain.runSerial(new PreissueResetTask(this, account, conversation));
    }

    /**
     * Deletes the conversation from the store (on the serial executor), then refreshes the
     * presenter, if any.
     */
    public void remove(Conversation conversation, BaseConversationPresenter presenter) {
        // Marked before the deletion is queued, so getFetchedConversations hides the conversation
        // at once.
        removals.add(conversation.localId);
        domain.runSerial(new ConversationRemovalTask(this, new Deletion(conversation.localId), conversation, presenter));
    }

    /** Replays each change kept for the backend (Platform.postUpdate) on the serial executor. */
    public void flush() {
        // Reads the store, not fetched, so conversations being removed still get their changes
        // queued. Each kept change becomes its own ReplayTask on the serial executor.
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
        // Looked up in the store by local id, so a conversation deleted meanwhile gives null and
        // no request is made.
        Conversation conversation = store.getConversation(conversationId);
        if (conversation != null) {
            HashMap<String, String> params = RequestParams.forAccount(account);
            params.put("key", key);
            params.put("type", String.valueOf(type));
            params.put("value", value);
            PostNetwork request = new PostNetwork(conversation.getPath() + "updates/", domain, platform);
            // The response is not read. If the request throws, the deleteUpdate below isn't
            // reached and the change stays kept for the next flush.
            new AuthNetwork(new ErrorHandlingNetwork(new RetryNetwork(new VersionedNetwork(request)), platform))
                    .makeRequest(new RequestData(params));
        }
        // Deleted by key together with the value just sent; this is how a value changed since the
        // change was read stays kept.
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

    /**
     * Runs on the serial executor. It asks the backend for a pre-issue and copies the id, state
     * and creation time into the presenter's current conversation, which is then saved. On
     * RootAPIException only the screen's handleError runs; other exceptions propagate out of
     * execute.
     */
    class PreissueCreation extends DomainTask {
        final BaseConversationPresenter presenter;
        final ConversationScreenModel screen;

        PreissueCreation(BaseConversationPresenter presenter, ConversationScreenModel screen) {
            this.presenter = presenter;
            this.screen = screen;
        }

        @Override
        public void execute() {
            // Read when the task runs, not when createPreIssue was called.
            Conversation conversation = presenter.getCurrentConversation();
            try {
                Conversation created = post("/preissues/", RequestParams.forAccount(account));
                conversation.preissueId = created.preissueId;
                conversation.issueState = created.issueState;
                conversation.createdAt = created.createdAt;
                conversation.save();
            } catch (RootAPIException e) {
                screen.handleError(e);
                return;
            }
            // Reached only after the pre-issue is saved: live updates start, then the screen hears
            // of the change by local id.
            presenter.requestLiveUpdate();
            screen.onIssueUpdated(conversation.localId);
        }
    }

    /**
     * The main-looper step of createPreIssue: it does no work itself but hands the creation to the
     * serial executor.
     */
    class PreissueStart implements Runnable {
        final PreissueCreation creation;

        PreissueStart(PreissueCreation creation) {
            this.creation = creation;
        }

        @Override
        public void run() {
            domain.runSerial(creation);
        }
    }

    /**
     * Deletes one conversation from the store by local id when executed; remove hands it to
     * ConversationRemovalTask.
     */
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

    /**
     * The serial-executor body of sync; its steps run in order within this one task.
     */
    class SyncTask extends DomainTask {
        @Override
        public void execute() {
            // Cleared first, so a sync asked for while this task runs isn't lost.
            syncQueued.set(false);
            // Run inline rather than queued, so it finishes before the steps below.
            new FlushTask(ConversationSession.this).run();
            // Only an account with nothing stored fetches its history here.
            if (store.getConversations(account.getId()).isEmpty()) {
                new ConversationSyncer(platform, domain, account).syncConversation();
            }
            // Also run inline, so polling happens within the same serial slot.
            new PollTask(ConversationSession.this).run();
        }
    }
}
