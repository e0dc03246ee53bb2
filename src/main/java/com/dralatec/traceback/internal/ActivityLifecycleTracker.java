/*
 * Watches activities whose class name matches the descriptor's pattern. Each lifecycle callback
 * builds a task object and runs it at once on the calling thread; the tasks read and set the flags
 * kept here through the static accessors. A resume reports each WebView not yet reported to every
 * listener, and finishing reports a close only after something was shown. The tracker registers
 * itself with ActivityTracker when it is built.
 */
package com.dralatec.traceback.internal;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.dralatec.traceback.IActivityAdListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

/**
 * An ad shown as an activity of its own: the descriptor names the activity class (a pattern). When
 * such an activity resumes, its WebViews are reported displayed; when it finishes, the ad is closed.
 * Whether the ad was shown survives the activity being made again. The connector's lifecycle
 * adapter hears of the matching activity's lifecycle.
 */
final class ActivityLifecycleTracker extends ActivityLifecycleAdapter {
    /**
     * Bundle key for the save and create tasks; getSavedStateKey hands it out.
     */
    private static final String SAVED_STATE_KEY = "traceback_ad_displayed";

    /**
     * Passed through JsonUtils.copy for every listener call on display and close.
     */
    private JSONObject descriptor;
    private Pattern activityPattern;
    private final Set<IActivityAdListener> listeners = new HashSet<IActivityAdListener>();
    private ActivityLifecycleAdapter callbacks;
    /**
     * Backed by a WeakHashMap, so a WebView that is collected drops out without being removed.
     */
    private final Set<WebView> reported = Collections.newSetFromMap(new WeakHashMap<WebView, Boolean>());
    /**
     * displayed and shown are both set by a report and both cleared by a close; the tasks may set
     * either one alone through the static setters.
     */
    private boolean displayed;
    private boolean shown;
    /**
     * stateSaved and restored are only set and read through the static accessors used by the
     * lifecycle tasks.
     */
    private boolean stateSaved;
    private boolean restored;

    ActivityLifecycleTracker(String config, JSONObject descriptor) {
        configure(config, descriptor);
        // configure runs first, so the pattern exists before any lifecycle callback can reach this
        // tracker.
        ActivityTracker.getInstance().addListener(this);
    }

    final void configure(String config, JSONObject descriptor) {
        this.descriptor = descriptor;
        // Without the handler-activity key, the pattern "$^" can only match an empty string, so no
        // class name ever matches.
        activityPattern = Pattern.compile(descriptor.optString(JsonKeys.HANDLER_ACTIVITY, "$^"));
    }

    final void onConfigUpdated(String config) {
    }

    /**
     * The listeners form a set, so a listener added twice has one entry and is told once.
     */
    final void addListener(IActivityAdListener listener) {
        listeners.add(listener);
    }

    /** The connector's lifecycle adapter; a later one takes the place of the earlier. */
    final void addAdapter(ActivityLifecycleAdapter adapter) {
        // Only one adapter is kept; getCallbacks returns it to the tasks.
        callbacks = adapter;
    }

    /** Reports the activity's WebViews not reported yet as displayed ads. */
    final void handleResumedActivity(Activity activity, List<WebView> webViews) {
        for (WebView webView : webViews) {
            // add returns false for a WebView already reported, so each WebView is reported once
            // until clearReported. For example, three resumes of an activity with two WebViews
            // give two reports.
            if (reported.add(webView)) {
                // The listeners are copied first, so one may add a listener while being told
                // without breaking the loop; each listener gets its own descriptor copy.
                for (IActivityAdListener listener : new ArrayList<IActivityAdListener>(listeners)) {
                    listener.onAdDisplayed(JsonUtils.copy(descriptor), webView, activity);
                }
                displayed = true;
                shown = true;
            }
        }
    }

    final void onActivityFinishing(Activity activity) {
        // Without a display since the last close nothing is sent, so a second finish gives no
        // second close.
        if (!shown) {
            return;
        }
        shown = false;
        displayed = false;
        for (IActivityAdListener listener : new ArrayList<IActivityAdListener>(listeners)) {
            // The close carries no WebView, only the activity.
            listener.onAdClosed(JsonUtils.copy(descriptor), null, activity);
        }
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Each callback builds a task and runs it at once on the same thread.
        new ActivityCreatedTask(this, activity, savedInstanceState).run();
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        new ActivityStartedRunnable(this, activity).run();
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        new ActivityResumedRunnable(this, activity).run();
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        new ActivitySaveStateTask(this, activity, outState).run();
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        new ActivityStopRunnable(this, activity).run();
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        new ActivityDestroyRunnable(this, activity).run();
    }

    @Override
    public final void onAppSentToBackground(Activity activity) {
        new BackgroundTask(this, activity).run();
    }

    /** Whether the activity is the ad's. */
    static boolean matchesActivity(ActivityLifecycleTracker tracker, Activity activity) {
        // The whole class name must match: the pattern a\.B matches a.B but not a.Bx.
        return tracker.activityPattern.matcher(activity.getClass().getName()).matches();
    }

    static AppForegroundListener getCallbacks(ActivityLifecycleTracker tracker) {
        return tracker.callbacks;
    }

    /** A new activity: its WebViews are new too. */
    static void clearReported(ActivityLifecycleTracker tracker) {
        tracker.reported.clear();
    }

    static void setShown(ActivityLifecycleTracker tracker, boolean shown) {
        tracker.shown = shown;
    }

    static void setDisplayed(ActivityLifecycleTracker tracker, boolean displayed) {
        tracker.displayed = displayed;
    }

    static void setRestored(ActivityLifecycleTracker tracker, boolean restored) {
        tracker.restored = restored;
    }

    static String getSavedStateKey() {
        return SAVED_STATE_KEY;
    }

    static void setStateSaved(ActivityLifecycleTracker tracker, boolean stateSaved) {
        tracker.stateSaved = stateSaved;
    }

    static List<WebView> findWebViews(Activity activity) {
        List<WebView> webViews = new ArrayList<WebView>();
        // Collects the activity's WebViews through LayoutSnapshot into a new list, which is empty
        // when none is found.
        LayoutSnapshot.findViews(activity, WebView.class, false, null, webViews);
        return webViews;
    }

    static boolean isStateSaved(ActivityLifecycleTracker tracker) {
        return tracker.stateSaved;
    }

    /** A re-made activity's new WebViews are reported even though the ad was shown. */
    static boolean isRestored(ActivityLifecycleTracker tracker) {
        return tracker.restored;
    }

    /** Whether anyone is told of the ad closing. */
    static boolean hasListeners(ActivityLifecycleTracker tracker) {
        return !tracker.listeners.isEmpty();
    }

    static boolean isDisplayed(ActivityLifecycleTracker tracker) {
        return tracker.displayed;
    }
}
