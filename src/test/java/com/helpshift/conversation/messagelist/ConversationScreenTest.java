/*
 * Robolectric tests that drive the support conversation screen from start to finish. Each test
 * points the SDK's domain at a local SupportBackend and boots the main activity. It then seeds
 * conversations or config on the backend and opens SupportActivity through the
 * HELPSHIFT_SHOW_CONVERSATION native command. Assertions read the visible view tree through
 * screen, count, find and tap, and read the backend's JSON records, while waitFor polls a
 * condition and idles the main looper between checks so SDK threads and UI posts can interleave.
 * The last test drives MessageTimeline directly, with no screen, and uses drainSerial to wait for
 * its serial work.
 */
package com.helpshift.conversation.messagelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.helpshift.Core;
import com.helpshift.R;
import com.helpshift.common.domain.DomainTask;
import com.helpshift.conversation.activeconversation.message.AdminTextMessage;
import com.helpshift.conversation.activeconversation.message.CollapsedMessage;
import com.helpshift.conversation.activeconversation.message.Message;
import com.helpshift.conversation.activeconversation.message.SpecialMessage;
import com.helpshift.conversation.controller.Conversation;
import com.helpshift.conversation.model.Issue;
import com.helpshift.support.SupportActivity;
import com.privera.android.horque.GameConfig;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.HorqueApplication;
import com.privera.android.horque.NativeBindings;
import com.privera.android.horque.ShadowNativeBindings;
import com.privera.android.horque.sdk.HelpshiftBridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.SupportBackend;

/**
 * The support conversation screen as the game opens it (HELPSHIFT_SHOW_CONVERSATION), against the
 * backend stand-in: the new-conversation form, the chat, its messages, reply bar and footers.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationScreenTest {
    private final HorqueApplication app = (HorqueApplication) RuntimeEnvironment.getApplication();
    /**
     * Captured when the instance is built, before setUp overwrites the static domain, so tearDown
     * can put it back and later tests do not keep the address of a stopped backend.
     */
    private final String configuredDomain = GameConfig.helpshiftDomain;
    /**
     * Set up fresh for every test, so conversations and config never carry over from one test to
     * the next.
     */
    private SupportBackend backend;
    /**
     * The active account's identifier, which the backend uses as the key for the conversations it
     * creates and the live updates it listens for.
     */
    private String uid;
    /**
     * support and controller stay null until open() runs, and each call to open() replaces both of
     * them.
     */
    private SupportActivity support;
    private ActivityController<SupportActivity> controller;

    @Before
    public void setUp() throws Exception {
        // The port is read back from backend.port() rather than fixed in the test.
        backend = SupportBackend.start(0);
        // Written before the bridge is installed and the main activity is set up, so the SDK they
        // initialise talks to the local backend.
        GameConfig.helpshiftDomain = "localhost:" + backend.port();
        HelpshiftBridge.install(app);
        Robolectric.buildActivity(HorqueActivity.class).setup();
        ShadowNativeBindings.reset();
        // Read only after activity setup, because the active account is taken from Core once setup
        // has run.
        uid = Core.get().accountManager.getActiveAccount().identifier;
    }

    @After
    public void tearDown() {
        backend.stop();
        GameConfig.helpshiftDomain = configuredDomain;
    }

    @Test
    public void theFormChecksItsFieldsShowsEarlierConversationsLikeItThenStartsOneWithTheCustomData() throws Exception {
        JSONObject earlier = backend.addConversation(uid, false);
        backend.addAgentMessage(earlier, "Pull the red lever twice");
        backend.setState(earlier, 3);
        // With this flag the screen stays on the new chat after starting, whereas the next test
        // shows the form closing when the flag is absent.
        backend.config.put("gotoConversationAfterContactUs", "true");
        // The custom data is sent as an INIT, SET and TAG, END sequence, and it reaches the
        // backend as meta.level and meta's hs-tags.
        NativeBindings.HandleNativeCommand("HELPSHIFT_INIT_CUSTOM_DATA");
        NativeBindings.HandleNativeCommand("HELPSHIFT_SET_CUSTOM_DATA", "level", "12");
        NativeBindings.HandleNativeCommand("HELPSHIFT_SET_CUSTOM_TAG", "vip");
        NativeBindings.HandleNativeCommand("HELPSHIFT_END_CUSTOM_DATA");
        // Asking for the notification count makes the SDK fetch conversations, and waiting until
        // one is stored means the earlier conversation is known before the screen opens.
        NativeBindings.HandleNativeCommand("HELPSHIFT_GET_NOTIFICATION_COUNT");
        waitFor(new Stored(1));
        open();
        waitFor(shows("Start conversation"));

        tap("Start conversation");
        waitFor(shows("Please fill this in."));
        // An empty submit flags all three fields as required.
        assertEquals(3, count("Please fill this in."));
        type(R.id.hs__conversation_description, "!!!");
        type(R.id.hs__user_name, "???");
        type(R.id.hs__user_email, "player.one");
        tap("Start conversation");
        waitFor(shows("Please enter a valid email address."));
        // The bad email gets its own error, and the description and name each get the
        // letters-or-digits error, which makes two.
        assertEquals(2, count("Please use letters or digits."));
        // "Lever?" has 6 characters, which is below the 10-character minimum.
        type(R.id.hs__conversation_description, "Lever?");
        tap("Start conversation");
        waitFor(shows("Please tell us a bit more (at least 10 characters)."));

        type(R.id.hs__conversation_description, "the red lever");
        type(R.id.hs__user_name, "Player One");
        type(R.id.hs__user_email, "player.one@example.com");
        tap("Start conversation");
        // Valid input that matches an earlier conversation shows that conversation instead of
        // starting a new one, so the backend still holds just one.
        waitFor(shows("Pull the red lever twice"));
        assertEquals(1, backend.conversations.size());
        tap("Start a new conversation anyway");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment() instanceof ConversationFragment && messages().contains("the red lever");
            }
        });
        // Index 1, because the earlier conversation sits at index 0.
        JSONObject started = backend.conversations.get(1);
        assertEquals("Player One", started.getString("name"));
        assertEquals("player.one@example.com", started.getString("email"));
        assertEquals("12", started.getJSONObject("meta").getString("level"));
        // The tag list is compared as its JSON text.
        assertEquals("[\"vip\"]", started.getJSONObject("meta").getJSONArray("hs-tags").toString());
        assertTrue(fragment() instanceof ConversationFragment);
    }

    @Test
    public void aStartedConversationClosesTheFormUnlessItIsToOpen() throws Exception {
        open();
        waitFor(shows("Start conversation"));
        type(R.id.hs__conversation_description, "My drill is stuck");
        type(R.id.hs__user_name, "Player One");
        tap("Start conversation");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return support.isFinishing();
            }
        });
        assertEquals(app.getString(R.string.hs__conversation_started), ShadowToast.getTextOfLatestToast());
        // The description becomes the first message body of the new conversation.
        assertEquals("My drill is stuck", backend.conversations.get(0).getJSONArray("messages").getJSONObject(0).getString("body"));
    }

    @Test
    public void theChatGreetsStartsAPreissueAndShowsDatesAndRunsOfNotices() throws Exception {
        backend.config.put("conversationalIssueFiling", "true");
        backend.config.put("conversationGreetingMessage", "Hi! How can we help?");
        open();
        waitFor(shows("Hi! How can we help?"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.conversations.size() == 1;
            }
        });
        JSONObject preissue = backend.conversations.get(0);
        assertEquals("preissue", preissue.getString("type"));
        type(R.id.hs__reply, "My drill is stuck");
        tap("Send");
        waitFor(shows("My drill is stuck"));
        // The same JSONObject is polled, because the backend changes its type in place when the
        // first reply turns the preissue into an issue.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return preissue.getString("type").equals("issue");
            }
        });
        // The screen is destroyed so the next messages come through the fetch that follows rather
        // than through an open screen.
        controller.pause().stop().destroy();

        backend.addSupportMessage(preissue, "SYSTEM", "Support", "Agent joined", null);
        backend.addSupportMessage(preissue, "SYSTEM", "Support", "Agent joined", null);
        backend.addAgentMessage(preissue, "Hello, I am Sam");
        NativeBindings.HandleNativeCommand("HELPSHIFT_GET_NOTIFICATION_COUNT");
        // Reopening only after four messages are stored means the new screen builds the list from
        // the store.
        waitFor(new StoredMessages(4));
        open();
        waitFor(shows("Hello, I am Sam"));
        List<String> screen = screen();
        // The two identical SYSTEM notices show as one collapsed row, directly before the agent's
        // message.
        assertEquals(screen.indexOf("Agent joined (2 notices)") + 1, screen.indexOf("Hello, I am Sam"));
        assertEquals(1, count("Agent joined (2 notices)"));
        // The row before the user's message is a date header, which the pattern matches by a
        // weekday name ending in "day" followed by a comma.
        assertTrue(screen.toString(), screen.get(screen.indexOf("My drill is stuck") - 1).matches("\\w+day, .*"));
    }

    @Test
    public void theBotsQuestionsAreAnsweredCheckedSkippedOrPickedThenAnAgentTakesOverAndIsAnswered() throws Exception {
        JSONObject issue = backend.addConversation(uid, false);
        backend.addSupportMessage(issue, "ADMIN_TEXT_WITH_TEXT_INPUT", "Bot", "Which level are you on?",
                new JSONObject("{\"input_type\": 1, \"placeholder\": \"Level\", \"required\": true}"));
        NativeBindings.HandleNativeCommand("HELPSHIFT_GET_NOTIFICATION_COUNT");
        waitFor(new Stored(1));
        open();
        waitFor(shows("Which level are you on?"));
        // The required text input puts its placeholder into the reply hint and offers no Skip.
        assertEquals("Level", ((TextView) support.findViewById(R.id.hs__reply)).getHint().toString());
        assertFalse(screen().contains("Skip"));
        type(R.id.hs__reply, "twelve");
        tap("Send");
        // "twelve" fails the number check for input_type 1, so nothing is sent yet.
        waitFor(shows("Please enter a number."));
        type(R.id.hs__reply, "12");
        tap("Send");
        // Two messages: the bot's question and the accepted answer.
        waitFor(new Sent(issue, 2));
        assertFalse(screen().contains("Please enter a number."));
        assertEquals("USER_RESP_FOR_TEXT_INPUT", message(issue, 1).getString("type"));
        // The answer's refers field holds the question's id, which ties the two together.
        assertEquals(message(issue, 0).getString("id"), message(issue, 1).getString("refers"));

        backend.addSupportMessage(issue, "ADMIN_TEXT_WITH_OPTION_INPUT", "Bot", "Did the drill break?",
                new JSONObject("{\"options\": [{\"title\": \"Yes\"}, {\"title\": \"No\"}]}"));
        waitFor(shows("Yes"));
        // Picking an option sends it as USER_RESP_FOR_OPTION_INPUT, after which the other option
        // leaves the screen and the pick shows as the user's message.
        tap("No");
        waitFor(new Sent(issue, 4));
        assertEquals("USER_RESP_FOR_OPTION_INPUT No", message(issue, 3).getString("type") + " " + message(issue, 3).getString("body"));
        waitFor(shows("No"));
        assertFalse(screen().contains("Yes"));

        backend.addSupportMessage(issue, "ADMIN_TEXT_WITH_TEXT_INPUT", "Bot", "Your email, if you like?",
                new JSONObject("{\"input_type\": 2, \"skip_label\": \"Not now\", \"default_reply\": \"No email\"}"));
        waitFor(shows("Not now"));
        // Skipping sends default_reply as the answer's body.
        tap("Not now");
        waitFor(new Sent(issue, 6));
        assertEquals("No email", message(issue, 5).getString("body"));

        JSONObject agent = backend.addAgentMessage(issue, "Sam here, let me help");
        waitFor(shows("Support: Sam here, let me help"));
        // describe prefixes admin messages with their author, so "Bot: " or "Support: ", while
        // user messages show bare.
        assertEquals(Arrays.asList("Bot: Which level are you on?", "12", "Bot: Did the drill break?", "No",
                "Bot: Your email, if you like?", "No email", "Support: Sam here, let me help"), messages());
        // Once a plain agent message arrives, the reply hint returns to the default.
        assertEquals("Type a reply", ((TextView) support.findViewById(R.id.hs__reply)).getHint().toString());
        type(R.id.hs__reply, "Thanks");
        tap("Send");
        waitFor(new Sent(issue, 8));
        assertEquals("USER_TEXT Thanks", message(issue, 7).getString("type") + " " + message(issue, 7).getString("body"));

        // A long click on a message makes the next reply a reply-to, so its refers field holds
        // that message's id.
        find(support.getWindow().getDecorView(), "Support: Sam here, let me help").performLongClick();
        assertEquals("Reply to: Sam here, let me help", ((TextView) support.findViewById(R.id.hs__reply)).getHint().toString());
        type(R.id.hs__reply, "The lever is red");
        tap("Send");
        waitFor(new Sent(issue, 9));
        assertEquals(agent.getString("id"), message(issue, 8).getString("refers"));
    }

    @Test
    public void anEndedConversationAsksWhetherItIsSolvedThenForARatingAndSupportsReviewRequestOpensTheStore() throws Exception {
        backend.config.put("showConversationResolutionQuestion", "true");
        backend.config.put("reviewUrl", "https://store.example.com/horque");
        JSONObject issue = backend.addConversation(uid, false);
        backend.addAgentMessage(issue, "Fixed it for you");
        NativeBindings.HandleNativeCommand("HELPSHIFT_GET_NOTIFICATION_COUNT");
        waitFor(new Stored(1));
        open();
        waitFor(shows("Fixed it for you"));
        // support writes once the screen's live update is connected (else only the next poll brings it)
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.listening(uid);
            }
        });

        // A REVIEW_REQUEST shows a Review button. Tapping it writes "updates" onto the issue on
        // the backend and starts a viewing activity for reviewUrl.
        backend.addSupportMessage(issue, "REVIEW_REQUEST", "Support", "Enjoying the game?", null);
        waitFor(shows("Review"));
        tap("Review");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !issue.isNull("updates");
            }
        });
        // the store opens on the UI thread, posted before the update was sent
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://store.example.com/horque", shadowOf(support).getNextStartedActivity().getDataString());
        // The Review button is gone once it has been answered.
        assertFalse(screen().contains("Review"));

        // This state change makes the screen ask the resolution question and hides the reply bar.
        backend.setState(issue, 2);
        waitFor(shows("Did we solve your problem?"));
        assertFalse(support.findViewById(R.id.hs__reply_bar).isShown());
        tap("Yes");
        waitFor(shows(app.getString(R.string.hs__rate_conversation)));
        // The rating is tapped by its label. Afterwards the rating row leaves the screen and a New
        // conversation footer replaces it.
        tap("4");
        waitFor(shows("New conversation"));
        assertFalse(screen().contains("4"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return issue.getJSONObject("updates").has("rating");
            }
        });
        // The rating reaches the backend as updates.rating.value.
        assertEquals("4", issue.getJSONObject("updates").getJSONObject("rating").getString("value"));
        assertEquals(3, issue.getInt("state"));
        // The footer leads back to the new-conversation form.
        tap("New conversation");
        waitFor(shows("Start conversation"));
    }

    @Test
    public void theScreenFollowsTheConnectionLoadsEarlierHistoryAndJumpsToNewMessages() throws Exception {
        // One conversation per history page, so the older conversation only arrives after "Load
        // earlier messages" is tapped.
        backend.historyPageSize = 1;
        JSONObject older = backend.addConversation(uid, false);
        backend.addAgentMessage(older, "An old answer");
        JSONObject issue = backend.addConversation(uid, false);
        // Twelve filler messages plus the greeting make the list long enough that scrolling to
        // position 0 takes the newest message out of view.
        for (int tip = 1; tip <= 12; tip++) {
            backend.addAgentMessage(issue, "Tip " + tip);
        }
        backend.addAgentMessage(issue, "Hello again");
        NativeBindings.HandleNativeCommand("HELPSHIFT_GET_NOTIFICATION_COUNT");
        waitFor(new Stored(1));
        open();
        waitFor(shows("Hello again"));
        // Send stays disabled while the reply is empty and turns on once there is text.
        assertFalse(support.findViewById(R.id.hs__send).isEnabled());
        type(R.id.hs__reply, "Hi");
        assertTrue(support.findViewById(R.id.hs__send).isEnabled());

        RecyclerView list = support.findViewById(R.id.hs__messages_list);
        list.scrollToPosition(0);
        // Scrolled away from the bottom, the scroll jumper shows the label "Newest".
        waitFor(shows("Newest"));
        tap("Load earlier messages");
        waitFor(shows("An old answer"));
        // The older conversation's message goes to the top of the list.
        assertEquals("An old answer", messages().get(0));
        backend.addAgentMessage(issue, "Are you there?");
        // A message that arrives while the list is scrolled up changes the jumper's label to "New
        // messages". Tapping it scrolls to the bottom and hides the jumper.
        waitFor(shows("New messages"));
        tap("New messages");
        assertTrue(screen().contains("Are you there?"));
        assertFalse(support.findViewById(R.id.hs__scroll_jumper).isShown());
        final ConversationFragment conversation = (ConversationFragment) fragment();

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Clearing the active network and then broadcasting CONNECTIVITY_ACTION makes the view
        // model see the connection drop, and restoring it brings the connection back.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !conversation.viewModel.networkAvailable;
            }
        });
        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return conversation.viewModel.networkAvailable;
            }
        });
        // the screen gone, its bar's refresh has no view to read the reply from
        controller.pause().stop().destroy();
        // The test passes only if this call returns without throwing.
        conversation.viewModel.uiBinder.refreshAll();
    }

    @Test
    public void aPreissueShowsTheNetworkFooterWhileOfflineAndTheOfflineFooterWhileSupportIsUnreachable() throws Exception {
        backend.config.put("conversationalIssueFiling", "true");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        open();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.conversations.size() == 1;
            }
        });
        // The serial executor and the main looper are drained first, so that work queued by
        // creating the preissue has run before the connection drops.
        drainSerial();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(shows("No internet connection."));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !screen().contains("No internet connection.");
            }
        });

        // With the backend stopped, advancing the main looper by one poll interval lets the next
        // poll fail, and that failure brings up the network-error footer.
        backend.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ConversationScreenModel.POLL_INTERVAL_MS));
        waitFor(shows(app.getString(R.string.hs__network_error)));
    }

    @Test
    public void aLateMessageTakesItsPlaceByTimeAndARunOfNoticesShowsAsOne() throws Exception {
        // This test runs with no screen. It loads one issue into a MessageTimeline and then adds
        // messages out of order.
        Core core = Core.get();
        Conversation conversation = new Conversation();
        // Local id 7 matches the conversationLocalId that at() gives every helper message.
        conversation.localId = 7L;
        MessageTimeline timeline = new MessageTimeline(core.platform, core.domain);
        // Loaded with "one" at second 1 and "three" at second 3, so "two" at second 2, added
        // afterwards, has to land between them by createdAt.
        timeline.loadMessages(Collections.singletonList(new Issue(conversation, 0)),
                Arrays.<Message>asList(text("one", 1), text("three", 3)), true, null);
        timeline.addMessages(Collections.singletonList(text("two", 2)));
        // The two notices follow one another, so they merge into one CollapsedMessage with
        // collapsedCount 2, which reads as "Agent joined x2".
        timeline.addMessages(Arrays.<Message>asList(notice(4), notice(5)));
        // addMessages does its work on the serial executor, so the test waits for it before
        // reading.
        drainSerial();
        List<String> bodies = new ArrayList<>();
        for (Message message : timeline.getMessages()) {
            bodies.add(message.body + (message instanceof CollapsedMessage ? " x" + ((CollapsedMessage) message).collapsedCount : ""));
        }
        assertEquals(Arrays.asList("one", "two", "three", "Agent joined x2"), bodies);

        // a message of a conversation the timeline does not know yet (an older page's) goes first
        Message older = text("older", 0);
        older.conversationLocalId = 8L;
        // The input order is three, older, two. The result starts with older and then two.
        List<Message> sorted = timeline.filterAndSort(Arrays.asList(text("three", 3), older, text("two", 2)));
        assertEquals("older", sorted.get(0).body);
        assertEquals("two", sorted.get(1).body);
    }

    // Waits for the tasks queued on the serial executor so far
    private static void drainSerial() throws Exception {
        // The latch task is queued behind every earlier serial task, so the latch only opens after
        // they have run. If it does not open within 10 s, the test fails.
        final CountDownLatch done = new CountDownLatch(1);
        Core.get().domain.runSerial(new DomainTask() {
            @Override
            public void execute() {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /**
     * An admin text whose timestamp and id come from the given second.
     */
    private static Message text(String body, int second) {
        return at(new AdminTextMessage(), body, second);
    }

    /**
     * A collapsible notice whose body is always "Agent joined", so two of them in a row can merge.
     */
    private static Message notice(int second) {
        return at(new CollapsedMessage(), "Agent joined", second);
    }

    private static Message at(Message message, String body, int second) {
        message.body = body;
        // Body plus second gives each message its own server id, for example "two2".
        message.serverId = body + second;
        message.conversationLocalId = 7L;
        // The second is appended after a fixed zero, so only 0 to 9 give a valid time: 3 gives
        // "…:03.000Z", but 10 would give "…:010.000Z".
        message.createdAt = "2020-01-01T10:00:0" + second + ".000Z";
        return message;
    }

    /**
     * Reads the backend's stored message at that index, in the order it was added.
     */
    private static JSONObject message(JSONObject conversation, int index) throws Exception {
        return conversation.getJSONArray("messages").getJSONObject(index);
    }

    /** The texts of the messages the list holds (without dates and options). */
    private List<String> messages() {
        ConversationFragment conversation = (ConversationFragment) fragment();
        List<String> texts = new ArrayList<>();
        for (Message message : conversation.viewModel.messageList.copyMessages()) {
            // Dates, options and other SpecialMessages are skipped, as are messages with a null
            // body.
            if (!(message instanceof SpecialMessage) && message.body != null) {
                texts.add(conversation.describe(message));
            }
        }
        return texts;
    }

    /**
     * Depth-first search for the first TextView whose text is exactly the given one. Unlike tap
     * and collect it also looks at hidden views, and it returns null when there is no match.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Lists the texts in depth-first layout order, so the indices follow the on-screen order used
     * in the date and notice checks.
     */
    private List<String> screen() {
        List<String> texts = new ArrayList<>();
        collect(support.getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * Counts exact matches only, so "Agent joined" does not count "Agent joined (2 notices)".
     */
    private int count(String text) {
        int count = 0;
        for (String shown : screen()) {
            count += shown.equals(text) ? 1 : 0;
        }
        return count;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view hides its whole subtree, so none of its texts are collected.
        if (!view.isShown()) {
            return;
        }
        // Empty TextViews are left out, so blank input fields do not show up as texts.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private void tap(String text) {
        // The failure message names the text that could not be tapped. Idling the looper
        // afterwards runs what the click posted.
        assertTrue(text, tap(support.getWindow().getDecorView(), text));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean tap(View view, String text) {
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            // performClick returns false when the view has no click listener, so the search goes
            // on to later views with the same text.
            return view.performClick();
        }
        for (int i = 0; view.isShown() && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tap(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the text directly, with no key events, and leaves the UI reaction to the next idle or
     * waitFor.
     */
    private void type(int id, String text) {
        ((TextView) support.findViewById(id)).setText(text);
    }

    private Object fragment() {
        // The screen's current fragment. The tests check whether it is a ConversationFragment to
        // tell the chat from the form.
        return support.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private void open() {
        // The native command only records an intent on the shadow application. That intent is then
        // used to build SupportActivity and take it through setup.
        NativeBindings.HandleNativeCommand("HELPSHIFT_SHOW_CONVERSATION");
        Intent started = shadowOf(app).getNextStartedActivity();
        controller = Robolectric.buildActivity(SupportActivity.class, started).setup();
        support = controller.get();
    }

    private Callable<Boolean> shows(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen().contains(text);
            }
        };
    }

    // Lets the SDK's threads and the main looper run until done (at most 10 s)
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // At most 1000 rounds of idling and a 10 ms sleep. The final assert checks the condition
        // once more, so a condition that turns true during the last sleep still passes.
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /** The backend holds this many messages of the conversation, the user's last one sent. */
    static class Sent implements Callable<Boolean> {
        final JSONObject conversation;
        final int count;

        Sent(JSONObject conversation, int count) {
            this.conversation = conversation;
            this.count = count;
        }

        @Override
        public Boolean call() throws Exception {
            // Compares the exact length of the backend's messages array, so one message too many
            // also keeps the wait going.
            return conversation.getJSONArray("messages").length() == count;
        }
    }

    /**
     * True when the local store holds exactly this many conversations for the active account.
     */
    class Stored implements Callable<Boolean> {
        final int count;

        Stored(int count) {
            this.count = count;
        }

        @Override
        public Boolean call() {
            Core core = Core.get();
            return core.platform.getConversationStore().getConversations(core.accountManager.getActiveAccount().getId()).size() == count;
        }
    }

    /**
     * True when all the active account's stored conversations hold exactly this many messages
     * between them.
     */
    class StoredMessages implements Callable<Boolean> {
        final int count;

        StoredMessages(int count) {
            this.count = count;
        }

        @Override
        public Boolean call() {
            Core core = Core.get();
            int stored = 0;
            for (Conversation conversation : core.platform.getConversationStore().getConversations(core.accountManager.getActiveAccount().getId())) {
                stored += core.platform.getConversationStore().getMessages(conversation.localId).size();
            }
            return stored == count;
        }
    }
}
