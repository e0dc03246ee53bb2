/*
 * Runs the support SDK's conversation features against a local backend. It covers paged history
 * loading, merging repeated issues, server-driven state changes and redaction, live pushed
 * messages, sending with retry and attachments, and inbox polling and cleanup. setUp points the
 * static domain at the backend before installing the bridge, then takes the core, the active
 * account, session and store that every test uses. The SDK works on its own threads, so the tests
 * poll with waitFor, which idles the main looper between checks. ListView records every view
 * callback, so tests can wait on or assert the order of what the presenter showed. Sent and the
 * pending, state and updated callables are the usual waiting conditions.
 */
package com.helpshift.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.helpshift.Core;
import com.helpshift.account.domainmodel.Account;
import com.helpshift.common.domain.DomainTask;
import com.helpshift.common.util.Callback;
import com.helpshift.conversation.activeconversation.message.AdminTextMessage;
import com.helpshift.conversation.activeconversation.message.Message;
import com.helpshift.conversation.activeconversation.message.UserMessage;
import com.helpshift.conversation.activeconversation.message.UserMessageState;
import com.helpshift.conversation.controller.Conversation;
import com.helpshift.conversation.controller.ConversationPresenter;
import com.helpshift.conversation.controller.ConversationSummary;
import com.helpshift.conversation.controller.LiveUpdateDM;
import com.helpshift.conversation.dto.ImageAttachment;
import com.helpshift.conversation.dto.IssueState;
import com.helpshift.conversation.inbox.ConversationSession;
import com.helpshift.conversation.inbox.IssueMerger;
import com.helpshift.conversation.loaders.AccountConversationFetcher;
import com.helpshift.conversation.loaders.ConversationFetcher;
import com.helpshift.conversation.loaders.ConversationSyncer;
import com.helpshift.conversation.loaders.OlderConversationGuard;
import com.helpshift.conversation.storage.ConversationStore;
import com.helpshift.conversation.view.ConversationListView;
import com.privera.android.horque.GameConfig;
import com.privera.android.horque.HorqueApplication;
import com.privera.android.horque.sdk.HelpshiftBridge;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.SupportBackend;

/**
 * The conversations of the installed support SDK against the backend stand-in: the list and its
 * history, server and live updates, sending, and the inbox's work.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationsTest {
    private final HorqueApplication app = (HorqueApplication) RuntimeEnvironment.getApplication();
    /**
     * Kept so tearDown can restore the shared static domain.
     */
    private final String configuredDomain = GameConfig.helpshiftDomain;
    private SupportBackend backend;
    private Core core;
    private Account account;
    private ConversationSession session;
    private ConversationStore store;

    @Before
    public void setUp() throws Exception {
        backend = SupportBackend.start(0);
        GameConfig.helpshiftDomain = "localhost:" + backend.port();
        // The domain is set before install, so Core.get and everything taken from it talk to the
        // local backend.
        HelpshiftBridge.install(app);
        core = Core.get();
        account = core.accountManager.getActiveAccount();
        session = core.conversationManager.getActiveConversation();
        store = core.platform.getConversationStore();
    }

    @After
    public void tearDown() {
        backend.stop();
        GameConfig.helpshiftDomain = configuredDomain;
    }

    @Test
    public void theListShowsTheCachedPageThenOlderMessagesAndConversationsFromTheHistory() throws Exception {
        // The second argument of addConversation picks a preissue when true; here both
        // conversations are issues.
        JSONObject older = backend.addConversation(account.identifier, false);
        backend.addAgentMessage(older, "Solved?");
        JSONObject newest = backend.addConversation(account.identifier, false);
        for (String body : Arrays.asList("one", "two", "three")) {
            backend.addAgentMessage(newest, body);
        }
        // With a history page size of 1, the first sync stores only the newest conversation, which
        // syncUntilStored(1) waits for.
        backend.historyPageSize = 1;
        syncUntilStored(1);

        ConversationSyncer syncer = new ConversationSyncer(core.platform, core.domain, account);
        ConversationPresenter presenter = new ConversationPresenter(core.platform, core.domain, account,
                new AccountConversationFetcher(core.platform, account, syncer, 2));
        presenter.loadConversations();
        ListView view = new ListView();
        presenter.attachView(view);
        assertEquals(Arrays.asList("two", "three"), bodies(presenter.getCurrentConversation().messages));

        // the cached conversation's older message, from the store
        presenter.scheduleFetch();
        assertEquals(Arrays.asList("one", "two", "three"), bodies(presenter.getCurrentConversation().messages));
        // then the history's next page, at its cursor
        presenter.scheduleFetch();
        assertEquals(2, presenter.getConversations().size());
        assertEquals(Arrays.asList("Solved?"), bodies(presenter.getConversations().get(0).messages));
        // Each entry comes from one showConversations call; both pages said more might follow.
        assertEquals(Arrays.asList(true, true), view.shouldFetchMore);
        // and nothing older
        presenter.scheduleFetch();
        // The third fetch shows an empty list with more set to false. completed counts all three
        // fetches.
        assertEquals(0, view.shown.get(2).size());
        assertFalse(view.shouldFetchMore.get(2));
        assertEquals(3, view.completed);

        // one conversation: its newest messages, then the older one; an older conversation then
        // stops it from fetching
        Long newestId = presenter.getCurrentConversation().localId;
        // The guard covers only the newest conversation's local id and pages its messages 2 at a
        // time.
        OlderConversationGuard guard = new OlderConversationGuard(core.platform, account, newestId, syncer, 2);
        Conversation single = guard.fetchCached().get(0);
        assertEquals(Arrays.asList("two", "three"), bodies(single.messages));
        Page page = new Page();
        // The summary's time is that of the oldest message shown so far, so the fetch returns the
        // messages before it: "one".
        guard.fetch(new ConversationSummary(single.getDisplayId(), single.messages.get(0).createdAt), page);
        assertEquals(Arrays.asList("one"), bodies(page.conversations.get(0).messages));
        guard.fetch(new ConversationSummary(single.getDisplayId(), page.conversations.get(0).messages.get(0).createdAt), page);
        assertTrue(page.conversations.get(0).messages.isEmpty());
        // Paging past "one" returns no messages and more is false.
        assertFalse(page.more);
        // canSync is false at the end, after the older conversation was met.
        assertFalse(guard.canSync());
    }

    @Test
    public void eachIssueTheHistoryNamesMoreThanOnceIsStoredOnceWithTheMessagesOfAll() {
        // Issue 1 appears twice and issue 2 three times, each entry with one message at a
        // different second.
        List<Conversation> history = new ArrayList<>(Arrays.asList(entry("1", "a", 0), entry("2", "b", 1), entry("2", "c", 2),
                entry("1", "d", 3), entry("2", "e", 4)));
        new IssueMerger(core.platform, core.domain, account).mergeIssues(history);
        List<String> stored = new ArrayList<>();
        for (Conversation conversation : store.getConversations(account.getId())) {
            stored.add(conversation.serverId + " " + bodies(store.getMessages(conversation.localId)));
        }
        Collections.sort(stored);
        // Each issue is stored once with every message it was given, newest first: d at second 3
        // comes before a at second 0. The list is sorted so issue order does not matter.
        assertEquals(Arrays.asList("issue-1 [d, a]", "issue-2 [e, c, b]"), stored);
    }

    // One entry of the history: the issue made from the pre-issue, with one message, at the second
    private static Conversation entry(String id, String body, int second) {
        Conversation conversation = new Conversation();
        conversation.serverId = "issue-" + id;
        conversation.preissueId = "pre-" + id;
        conversation.issueType = "issue";
        conversation.issueState = IssueState.IN_PROGRESS;
        // Only a single-digit second, 0 to 9, keeps this timestamp in its fixed format.
        conversation.createdAt = "2020-01-01T00:00:0" + second + ".000Z";
        Message message = new AdminTextMessage();
        message.serverId = "message-" + body;
        message.body = body;
        message.createdAt = conversation.createdAt;
        conversation.messages.add(message);
        return conversation;
    }

    @Test
    public void serverUpdatesTurnThePreissueIntoAnIssueAndChangeStatesOfIssueAndMessage() throws Exception {
        JSONObject preissue = backend.addConversation(account.identifier, true);
        JSONObject greeting = backend.addAgentMessage(preissue, "Hi! How can we help?");
        syncUntilStored(1);
        ListView view = new ListView();
        ConversationPresenter presenter = openLive(view);
        final Conversation current = presenter.getCurrentConversation();

        // Replying to the preissue is what turns it into an issue; its server id then becomes the
        // backend id of the same conversation.
        current.sendReply("My drill is stuck");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "issue".equals(current.issueType) && current.serverId != null;
            }
        });
        assertEquals(preissue.getString("id"), current.serverId);
        waitFor(view.pending(4)); // the socket was opened again for the issue

        // The state is changed only on the backend, so the view and the store have to pick it up
        // on their own.
        backend.setState(preissue, IssueState.RESOLUTION_REQUESTED.getValue());
        waitFor(view.state(IssueState.RESOLUTION_REQUESTED));
        assertEquals(IssueState.RESOLUTION_REQUESTED, store.getConversation(current.localId).issueState);

        // The greeting is the conversation's first message, so index 0 is checked both in the
        // store and in memory.
        backend.redact(preissue, greeting);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return store.getMessages(current.localId).get(0).redacted;
            }
        });
        assertTrue(current.messages.get(0).redacted);
    }

    @Test
    public void aMessageSupportPushesReachesTheOpenConversation() throws Exception {
        JSONObject issue = backend.addConversation(account.identifier, false);
        syncUntilStored(1);
        ListView view = new ListView();
        ConversationPresenter presenter = openLive(view);
        final List<Message> added = new ArrayList<>();
        // Pushed messages reach this list through addAll.
        presenter.setMessageCallback(new MessageCallback(added));

        backend.addAgentMessage(issue, "Try the red lever");
        waitFor(view.updated());
        assertEquals(Arrays.asList("Try the red lever"), bodies(added));
        assertEquals(Arrays.asList("Try the red lever"), bodies(presenter.getCurrentConversation().messages));
        assertEquals(Arrays.asList("Try the red lever"), bodies(store.getMessages(presenter.getCurrentConversation().localId)));
        // A single pushed agent message makes the unread count 1.
        assertEquals(1, session.getUnreadCount());
    }

    @Test
    public void repliesAreStoredSentAndRetriedImagesUploadedAndArchivedConversationsMarked() throws Exception {
        JSONObject issue = backend.addConversation(account.identifier, false);
        syncUntilStored(1);
        final Conversation conversation = session.getFetchedConversations().get(0);

        conversation.sendReply("The drill is stuck");
        // The reply is stored as UNSENT immediately; Sent then waits for the SENT state and a
        // server id.
        assertEquals(UserMessageState.UNSENT, sent(conversation, 0).state);
        waitFor(new Sent(conversation, 0));
        assertEquals("The drill is stuck", issue.getJSONArray("messages").getJSONObject(0).getString("body"));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the send fails. drainSerial makes sure that attempt has already
        // run before the state is checked.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        conversation.sendReply("Still stuck");
        drainSerial();
        assertEquals(UserMessageState.UNSENT, sent(conversation, 1).state);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Once the network is back, moving the main looper forward by 5 s reaches the retry that
        // sends the second reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(new Sent(conversation, 1));

        File image = new File(app.getCacheDir(), "drill.png");
        FileOutputStream out = new FileOutputStream(image);
        // These 3 bytes must come back unchanged from backend.attachments, under the id the
        // uploaded message names.
        out.write(new byte[]{1, 2, 3});
        out.close();
        ImageAttachment attachment = new ImageAttachment();
        attachment.path = image.getPath();
        conversation.sendAttachment(attachment, "Look");
        waitFor(new Sent(conversation, 2));
        JSONObject uploaded = issue.getJSONArray("messages").getJSONObject(2);
        assertEquals("Look", uploaded.getString("body"));
        assertTrue(Arrays.equals(new byte[]{1, 2, 3}, backend.attachments.get(uploaded.getString("attachment"))));

        backend.setState(issue, SupportBackend.ARCHIVED);
        conversation.sendReply("Hello?");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return store.getConversation(conversation.localId).issueState == IssueState.ARCHIVED;
            }
        });
        // The reply sent after archiving never reaches the backend, which still holds 3 messages,
        // while the local conversation turns ARCHIVED.
        assertEquals(3, issue.getJSONArray("messages").length());
    }

    @Test
    public void theInboxPollsResetsAPreissueRemovesAConversationAndReplaysKeptChanges() throws Exception {
        final JSONObject issue = backend.addConversation(account.identifier, false);
        final JSONObject preissue = backend.addConversation(account.identifier, true);
        syncUntilStored(2);
        List<Conversation> conversations = session.getFetchedConversations();
        // The order of fetched conversations is not fixed, so each one is picked by isPreissue.
        final Conversation issueConversation = conversations.get(conversations.get(0).isPreissue() ? 1 : 0);
        final Conversation preissueConversation = conversations.get(conversations.get(0).isPreissue() ? 0 : 1);

        backend.addAgentMessage(issue, "Any news?");
        // The rating is stored locally as a pending update; sync sends it to the backend, and the
        // store's updates then empty out.
        core.platform.postUpdate(issueConversation.localId, "rating", 1, "5");
        session.sync();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return session.getUnreadCount() == 1 && !issue.isNull("updates");
            }
        });
        assertEquals("5", issue.getJSONObject("updates").getJSONObject("rating").getString("value"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return store.getUpdates(issueConversation.localId).isEmpty();
            }
        });

        // Resetting the preissue makes the backend's state REJECTED; the local copy follows
        // through sync.
        session.resetPreissue(preissueConversation);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return preissue.getInt("state") == IssueState.REJECTED.getValue();
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return store.getConversation(preissueConversation.localId).issueState == IssueState.REJECTED;
            }
        });

        // remove drops the conversation from the session at once, but the store deletes it only
        // later, hence the wait.
        session.remove(preissueConversation, null);
        assertEquals(1, session.getFetchedConversations().size());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return store.getConversations(account.getId()).size() == 1;
            }
        });
        assertNull(store.getConversation(preissueConversation.localId));
    }

    private ConversationPresenter openLive(ListView view) throws Exception {
        // A page size of 100 holds every message these tests create.
        ConversationPresenter presenter = new ConversationPresenter(core.platform, core.domain, account,
                new AccountConversationFetcher(core.platform, account, new ConversationSyncer(core.platform, core.domain, account), 100));
        presenter.loadConversations();
        presenter.attachView(view);
        presenter.setLiveUpdate(new LiveUpdateDM(core.platform, core.domain));
        presenter.requestLiveUpdate();
        // The view's second pending update, which is false, marks the live connection as ready.
        waitFor(view.pending(2));
        return presenter;
    }

    private void syncUntilStored(final int count) throws Exception {
        session.sync();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return store.getConversations(account.getId()).size() == count;
            }
        });
        // load runs only after the store holds the expected count, so the session's fetched list
        // includes everything synced.
        session.load();
    }

    // Waits for the tasks queued on the serial executor so far
    private void drainSerial() throws Exception {
        // runSerial keeps tasks in order, so this latch is counted down only after every task
        // queued before it has run.
        final CountDownLatch done = new CountDownLatch(1);
        core.domain.runSerial(new DomainTask() {
            @Override
            public void execute() {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private UserMessage sent(Conversation conversation, int index) {
        // The index follows the store's message order; the cast assumes the message there is a
        // user's own.
        return (UserMessage) store.getMessages(conversation.localId).get(index);
    }

    private static List<String> bodies(List<Message> messages) {
        List<String> bodies = new ArrayList<>();
        for (Message message : messages) {
            bodies.add(message.body);
        }
        return bodies;
    }

    // Lets the SDK's threads and the main looper run until done (at most 10 s)
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 1000 polls 10 ms apart, about 10 s in all. The final assertTrue checks again, so a
        // condition that never held fails the test.
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    class Sent implements Callable<Boolean> {
        final Conversation conversation;
        final int index;

        Sent(Conversation conversation, int index) {
            this.conversation = conversation;
            this.index = index;
        }

        @Override
        public Boolean call() {
            List<Message> messages = store.getMessages(conversation.localId);
            // The size check comes first, so asking about a message not yet stored returns false
            // instead of throwing.
            return messages.size() > index && ((UserMessage) messages.get(index)).state == UserMessageState.SENT
                    && messages.get(index).serverId != null;
        }
    }

    /**
     * Keeps only the last onSuccess: its conversations and whether more may follow.
     */
    static class Page implements ConversationFetcher.FetchCallback {
        List<Conversation> conversations;
        boolean more;

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(List<Conversation> conversations, boolean shouldFetchMore) {
            this.conversations = conversations;
            more = shouldFetchMore;
        }

        @Override
        public void onError() {
        }
    }

    static class MessageCallback implements Callback<Message> {
        final List<Message> added;

        MessageCallback(List<Message> added) {
            this.added = added;
        }

        @Override
        public void addAll(Collection<? extends Message> items) {
            added.addAll(items);
        }

        @Override
        public void onMessageUpdated(Message item) {
        }
    }

    /**
     * Records each view callback in call order, so tests can assert on or wait for the presenter's
     * output.
     */
    static class ListView implements ConversationListView {
        final List<List<Conversation>> shown = new ArrayList<>();
        final List<Boolean> shouldFetchMore = new ArrayList<>();
        final List<Boolean> pending = new ArrayList<>();
        final List<IssueState> states = new ArrayList<>();
        int completed;
        /**
         * volatile so that waitFor on the test thread sees increments made on SDK threads.
         */
        volatile int updated;

        Callable<Boolean> updated() {
            return new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return updated > 0;
                }
            };
        }

        Callable<Boolean> pending(final int count) {
            return new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // True only once exactly count pending updates have arrived and the last one
                    // is false.
                    return pending.size() == count && !pending.get(count - 1);
                }
            };
        }

        Callable<Boolean> state(final IssueState state) {
            return new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return states.contains(state);
                }
            };
        }

        @Override
        public void onConversationUpdated() {
            updated++;
        }

        @Override
        public void onFetchStarted() {
        }

        @Override
        public void onFetchCompleted() {
            completed++;
        }

        @Override
        public void onFetchFailed() {
        }

        @Override
        public void showConversations(List<Conversation> conversations, boolean more) {
            shown.add(conversations);
            shouldFetchMore.add(more);
        }

        @Override
        public void updateIssueState(IssueState state) {
            states.add(state);
        }

        /**
         * synchronized because pending updates can come from SDK threads while the test thread
         * reads the list.
         */
        @Override
        public synchronized void updatePendingState(boolean isPending) {
            pending.add(isPending);
        }

        @Override
        public void refresh() {
        }

        @Override
        public boolean isVisible() {
            return true;
        }
    }
}
