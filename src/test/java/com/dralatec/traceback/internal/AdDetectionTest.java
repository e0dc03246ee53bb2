/*
 * Robolectric tests that drive the package's ad-detection classes directly: loading a connector by
 * reflection, finding ad views under activity and dialog root views, chaining app and SDK
 * listeners, and finding a field again through weak references. The helper classes at the end
 * record calls as "who what" strings into shared lists, so each test checks both which listeners
 * ran and in what order. agent() supplies a proxy IAgent whose connector handler is on the main
 * looper, so work posted to the connector thread also runs inside frames().
 */
package com.dralatec.traceback.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.IConnector;
import com.dralatec.traceback.IViewAdListener;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;
import com.dralatec.traceback.WindowViewAdListener;
import com.dralatec.traceback.integrations.facebook.FacebookConnector;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Ad detection and the Facebook connector, as far as they run without the SDK's hidden strings.
 */
@RunWith(RobolectricTestRunner.class)
public class AdDetectionTest {

    /**
     * The application context, used wherever a Context is needed without an activity.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theConnectorLoadsTheLoadersWayAndItsStartStopsCaughtAtItsHiddenStrings() throws Exception {
        // The manager the session builds stops first: its event sender reads a blank table as it loads.
        try {
            // The constructor is expected to throw LinkageError, which is an Error rather than an
            // Exception and so is named explicitly. fail() turns a normal return into a test
            // failure, and the empty catch is the passing path.
            new ConnectorManager(context, null, null, null, true);
            fail();
        } catch (LinkageError expected) {
        }
        // The loader's way: the class by name, its (Context, IAgent) constructor.
        String name = FacebookConnector.class.getName();
        // getConstructor needs a public constructor with exactly (Context, IAgent); without one it
        // throws NoSuchMethodException and the test fails.
        IConnector connector = (IConnector) Class.forName(name).getConstructor(Context.class, IAgent.class)
                .newInstance(context, agent());
        // The same Context instance comes back, which shows the reflective constructor kept the
        // context it was given.
        assertSame(context, connector.getContext());
        // Started on the connector thread, initialize() stops at its first hidden string, caught.
        new ConnectorStartTask(new ConnectorSetupTask(new ConnectorLoader(null, name, context, "Facebook",
                new ArrayList<String>()), connector)).run();
        // run() is called on the test thread and returns normally, so the failure stayed inside
        // the task. The cast shows FacebookConnector is a ValueOwnerBridge, and its adListeners is
        // still empty.
        assertTrue(((ValueOwnerBridge) connector).adListeners.isEmpty());
    }

    @Test
    public void viewAndWindowAdsAreFoundInTheRootViewsAndTheirEventsForwarded() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout content = new LinearLayout(activity);
        AdBanner banner = new AdBanner(activity);
        content.addView(new TextView(activity));
        // The banner sits inside a LinearLayout next to a TextView, so it is a descendant of the
        // activity's root view rather than the root itself.
        content.addView(banner, 300, 50);
        activity.setContentView(content);
        // The handlers as a connector's ad listener sets them up (the set-up itself stops at the hidden
        // keys of its descriptors): each event goes to the app's listener, then to the connector's, on
        // the connector thread.
        Ads ads = new Ads(new FacebookConnector(context, agent()));
        Events views = new Events();
        Events viewsOnConnector = new Events();
        Events windows = new Events();
        Events windowsOnConnector = new Events();
        // The "view" key names the class to match. AdBanner is a nested class, so getName gives
        // its binary name containing '$'. The TextView never matches.
        PendingTask viewAds = new PendingTask("", new JSONObject().put("view", AdBanner.class.getName()), null);
        // Two separate lists take the app's and the connector's calls, so the next asserts can
        // compare them entry by entry.
        viewAds.addListener(new ViewAdListenerWrapper(ads, views, viewsOnConnector));
        QueuedEvent windowAds = new QueuedEvent("", new JSONObject().put("view", WebView.class.getName()));
        windowAds.addListener(new WindowViewAdDispatcher(ads, windows, windowsOnConnector));
        frames();
        // Only the banner is matched, first attached and then displayed. windows stays empty
        // because no WebView exists yet.
        assertEquals(Arrays.asList("attached AdBanner", "displayed AdBanner"), views.events);
        assertEquals(views.events, viewsOnConnector.events);
        assertEquals(new ArrayList<String>(), windows.events);

        // A dialog holding a WebView is a window-view ad.
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(new WebView(activity));
        dialog.show();
        // frames() runs after each step, so the dialog's show and dismiss are each seen before the
        // next change.
        frames();
        dialog.dismiss();
        frames();
        // The dialog's WebView gives exactly displayed then closed.
        assertEquals(Arrays.asList("displayed WebView", "closed WebView"), windows.events);
        assertEquals(windows.events, windowsOnConnector.events);

        // A stopped handler hears of no more ads.
        viewAds.execute();
        content.addView(new AdBanner(activity), 300, 50);
        frames();
        // Still two: the second banner, added after execute(), adds nothing to views.
        assertEquals(2, views.events.size());
    }


    @Test
    public void theSdksListenersGoBesideTheAppsOwnAndTheAppsAnswerCounts() throws Exception {
        List<String> calls = new ArrayList<String>();
        Player player = new Player();
        player.listener = new Completion(calls, "app");
        // The field of the listener's type on Player is replaced, so calling player.listener
        // afterwards runs the SDK's listener first and then the app's.
        new FieldFinder().wrapCompletionListener(Player.class, player, new Completion(calls, "sdk"));
        player.listener.onCompletion(null);
        // Although the SDK's click listener is passed first, the expected order has the app's
        // click before the SDK's.
        new ChainedClickListener(new Click(calls, "sdk"), new Click(calls, "app")).onClick(null);
        // The result is true, the app's answer, while the SDK's listener returns false. The SDK's
        // listener is called before the app's.
        assertTrue(new ForwardingTouchListener(new Touch(calls, "app", true), new Touch(calls, "sdk", false)).onTouch(null, null));
        assertEquals(Arrays.asList("sdk completed", "app completed", "app clicked", "sdk clicked", "sdk touched", "app touched"), calls);

        // The app's client stays behind the SDK's: the SDK's takes its own urls, the app's answers the rest.
        WebView webView = new WebView(context);
        Pages app = new Pages(calls, "app", "market:");
        webView.setWebViewClient(app);
        WebViewBinder binder = new WebViewBinder(webView);
        binder.setWebViewClient(new Pages(calls, "sdk", "tb:"));
        assertTrue(binder.isViewClientSet());
        // The client installed on the WebView before the binder is the one the binder's wrapper
        // holds.
        assertSame(app, binder.getViewClientWrapper().getWrappedWebViewClient());
        calls.clear();
        WebViewClient installed = webView.getWebViewClient();
        installed.onPageFinished(webView, "https://ad/");
        // Traced with the prefixes: "tb:" is taken by the SDK's client, so the app is never asked.
        // "market:" is refused by the SDK and taken by the app, which gives true. "https:" is
        // refused by both, which gives false. onPageFinished reaches the SDK first, then the app.
        assertTrue(installed.shouldOverrideUrlLoading(webView, "tb:clicked?{}"));
        assertTrue(installed.shouldOverrideUrlLoading(webView, "market://details?id=x"));
        assertFalse(installed.shouldOverrideUrlLoading(webView, "https://ad/next"));
        assertEquals(Arrays.asList("sdk loaded", "app loaded", "sdk tb:clicked?{}", "sdk market://details?id=x",
                "app market://details?id=x", "sdk https://ad/next", "app https://ad/next"), calls);
        webView.setWebViewClient(new WebViewClient());
        // Replacing the installed client directly is noticed: the binder no longer reports its
        // client as set.
        assertFalse(binder.isViewClientSet());
    }

    @Test
    public void aFoundFieldIsFoundAgainByItsChainThroughTheWeakReferencesOnIt() {
        Outer root = new Outer();
        Middle middle = new Middle();
        Inner inner = new Inner();
        root.ref = new WeakReference<Object>(middle);
        middle.ref = new WeakReference<Object>(inner);
        ReflectiveFieldFinder finder = new ReflectiveFieldFinder();
        List<String> prefixes = Arrays.asList(AdDetectionTest.class.getName());
        // The chain runs Outer.ref to Middle, then Middle.ref to Inner.name. The prefix list holds
        // the test class's name, which the names of the nested classes begin with.
        assertEquals("wanted", finder.findField(root, new Wanted(), new FieldLister(finder), prefixes, 4, true).getValue());

        // A new search would stop at the middle now; the chain found first is followed instead.
        middle.alt = "wanted";
        finder.findField(root, new Wanted(), new FieldLister(finder), prefixes, 4, true).setValue("changed");
        // setValue writes through the field found, so the change shows on inner itself.
        assertEquals("changed", inner.name);
        assertEquals("wanted", middle.alt);
    }

    /** 100 ms of the main thread; the SDK asks for every frame while it follows the root views. */
    private static void frames() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + 100;
        // end is fixed before the loop, so tasks that keep reposting themselves stop the loop once
        // their next time passes end.
        while (looper.getNextScheduledTaskTime().toMillis() <= end) {
            looper.runOneTask();
        }
    }

    /** The agent as the connector sees it: its thread is the main one here; the rest is unused. */
    private static IAgent agent() {
        // A dynamic proxy stands for IAgent, so every call is answered by AgentCalls.
        return (IAgent) Proxy.newProxyInstance(IAgent.class.getClassLoader(), new Class[] {IAgent.class}, new AgentCalls());
    }

    static final class AgentCalls implements InvocationHandler {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            // Only getConnectorHandler and copyJSONObject are answered; every other method returns
            // null. Through a proxy, a null for a method with a primitive return type throws
            // NullPointerException.
            if (method.getName().equals("getConnectorHandler")) {
                return handler;
            }
            return method.getName().equals("copyJSONObject") ? JsonUtils.copy((JSONObject) args[0]) : null;
        }
    }

    /**
     * The empty overrides mean that creating Ads registers nothing; it only hands the connector to
     * AdEventHolder.
     */
    static final class Ads extends AdEventHolder {
        Ads(ValueOwnerBridge connector) {
            super(connector);
        }

        @Override
        public void setupListeners() {
        }

        @Override
        public void register() {
        }

        @Override
        public void destroy() {
        }
    }

    /**
     * A View type of its own, so matching by class name picks it and never the TextView.
     */
    public static final class AdBanner extends View {
        public AdBanner(Context context) {
            super(context);
        }
    }

    /**
     * Serves both as a view-ad and as a window-ad listener. Each callback records the verb and the
     * view's simple class name, for example "displayed WebView".
     */
    static final class Events extends WindowViewAdListener implements IViewAdListener {
        final List<String> events = new ArrayList<String>();

        @Override
        public void onViewAttached(JSONObject data, Object view, Object owner) {
            events.add("attached " + view.getClass().getSimpleName());
        }

        @Override
        public void onAdDisplayed(JSONObject data, Object view, Object owner) {
            events.add("displayed " + view.getClass().getSimpleName());
        }

        @Override
        public void onAdClosed(JSONObject data, Object view, Object owner) {
            events.add("closed " + view.getClass().getSimpleName());
        }
    }

    static final class Player {
        /**
         * The field that wrapCompletionListener finds by its listener type and replaces.
         */
        MediaPlayer.OnCompletionListener listener;
    }

    static final class Outer {
        WeakReference<Object> ref;
    }

    static final class Middle {
        /**
         * Starts as null, so the first search cannot match at the middle; it is set to "wanted"
         * only before the second search.
         */
        String alt;
        WeakReference<Object> ref;
    }

    static final class Inner {
        String name = "wanted";
    }

    static final class Wanted implements ObjectFieldChecker {
        @Override
        public boolean check(ObjectField field) {
            // The constant goes first in equals, so a field holding null simply does not match.
            return "wanted".equals(field.getValue());
        }
    }

    /** Records each listener call as "who what". */
    static class Recorder {
        /**
         * Shared by every recorder in a test, so the order of app and SDK calls shows in one list.
         */
        final List<String> calls;
        final String who;

        Recorder(List<String> calls, String who) {
            this.calls = calls;
            this.who = who;
        }
    }

    static final class Completion extends Recorder implements MediaPlayer.OnCompletionListener {
        Completion(List<String> calls, String who) {
            super(calls, who);
        }

        @Override
        public void onCompletion(MediaPlayer player) {
            calls.add(who + " completed");
        }
    }

    static final class Click extends Recorder implements View.OnClickListener {
        Click(List<String> calls, String who) {
            super(calls, who);
        }

        @Override
        public void onClick(View view) {
            calls.add(who + " clicked");
        }
    }

    static final class Touch extends Recorder implements View.OnTouchListener {
        private final boolean answer;

        Touch(List<String> calls, String who, boolean answer) {
            super(calls, who);
            this.answer = answer;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            calls.add(who + " touched");
            // A fixed answer, set at construction, lets the touch test tell which listener's
            // result was returned.
            return answer;
        }
    }

    /** A WebView client that takes the urls with its prefix. */
    static final class Pages extends WebViewClient {
        private final Recorder recorder;
        private final String prefix;

        Pages(List<String> calls, String who, String prefix) {
            recorder = new Recorder(calls, who);
            this.prefix = prefix;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            recorder.calls.add(recorder.who + " loaded");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            recorder.calls.add(recorder.who + " " + url);
            return url.startsWith(prefix);
        }
    }
}
