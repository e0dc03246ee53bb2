/*
 * Finds ad views inside window roots and reports them to listeners. Each root the Dispatcher
 * announces gets a layout listener, and each pass over a root runs handleView, which starts a
 * ViewTracker for every new match. The tracker's own layout listener lets checkDisplayed send the
 * displayed event once. Roots and tracked views are held in weak maps, so views the app drops fall
 * out with no explicit removal, and execute undoes every registration. All ad events, whether from
 * trackers or from outside callers, fan out to a snapshot of the listener set.
 */
package com.dralatec.traceback.internal;

import android.view.View;

import com.dralatec.traceback.IViewAdListener;
import com.dralatec.traceback.ViewFilter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Ads shown as views: the descriptor names the ad view's class (a prefix) and, if it wants, the
 * view's ids. Every window's root view is searched when it appears and each time it lays out; a
 * view found is reported attached, then displayed the first time it is on screen. It hands every
 * ad event it is given on to its listeners.
 */
final class PendingTask implements IViewAdListener, ViewEventListener {
    /**
     * Replaced as a whole by update; every event carries a copy of the current descriptor, so
     * listeners may change their copy freely.
     */
    private JSONObject descriptor;
    /**
     * Insertion-ordered and without duplicates, so adding the same listener twice still delivers
     * each event to it once.
     */
    private final Set<IViewAdListener> listeners = new LinkedHashSet<IViewAdListener>();
    /**
     * Maps each root view to the layout listener registered on it, kept so onViewAttached and
     * execute can unregister that same instance.
     */
    private final Map<View, ViewLayoutListener> roots = new WeakHashMap<View, ViewLayoutListener>();
    /**
     * Membership here is what marks a view as already reported; a view is reported attached only
     * once while it stays reachable.
     */
    private final Map<View, ViewTracker> tracked = new WeakHashMap<View, ViewTracker>();
    private final FieldFinder finder = new FieldFinder();

    /**
     * config and filter are not stored; registering with the Dispatcher here means the task hears
     * of roots from construction on.
     */
    PendingTask(String config, JSONObject descriptor, ViewFilter filter) {
        this.descriptor = descriptor;
        Dispatcher.getInstance().addListener(this);
    }

    /**
     * The descriptor is swapped first so the rescan matches against the new view class and ids;
     * views already tracked are not reported again.
     */
    final void update(String config, JSONObject descriptor, ViewFilter filter) {
        this.descriptor = descriptor;
        onConfigUpdated(config);
    }

    final void addListener(IViewAdListener listener) {
        listeners.add(listener);
    }

    /** Searches the roots it knows again. */
    final void onConfigUpdated(String config) {
        // Walks a copy of the keys so callbacks set off by the rescan can change the roots map
        // without breaking the loop.
        for (View root : new ArrayList<View>(roots.keySet())) {
            handleView(this, root);
        }
    }

    /** Stops: it hears of no more roots or layouts, and tells no one. */
    final void execute() {
        Dispatcher.getInstance().removeListener(this);
        // Each root loses the same listener instance registered in onViewDetached, so later
        // layouts no longer re-enter handleView.
        for (Map.Entry<View, ViewLayoutListener> root : roots.entrySet()) {
            root.getKey().removeOnLayoutChangeListener(root.getValue());
        }
        // Tracked views lose their display listener too, so no displayed event can follow a stop.
        for (Map.Entry<View, ViewTracker> view : tracked.entrySet()) {
            view.getKey().removeOnLayoutChangeListener(view.getValue().layoutListener);
        }
        roots.clear();
        tracked.clear();
        listeners.clear();
    }

    /** Reports the ad views under the root that are new. */
    static void handleView(PendingTask task, View root) {
        // Without a view class in the descriptor nothing is searched, so such a descriptor leaves
        // the task inert.
        String viewClass = task.descriptor.optString(JsonKeys.HANDLER_VIEW, null);
        if (viewClass == null) {
            return;
        }
        List<Integer> ids = new ArrayList<Integer>();
        // Ids are optional: a missing array leaves the list empty, and optInt turns a non-numeric
        // entry into 0.
        JSONArray idArray = task.descriptor.optJSONArray(JsonKeys.HANDLER_VIEW_IDS);
        for (int i = 0; idArray != null && i < idArray.length(); i++) {
            ids.add(idArray.optInt(i));
        }
        List<View> found = new ArrayList<View>();
        // Searches below root for views of the named class prefix and listed ids, collecting them
        // into found.
        LayoutSnapshot.findViews(root, View.class, viewClass, false, false, ids, found);
        for (View view : found) {
            // A view already in tracked is skipped, so a later layout pass that finds it again
            // reports nothing new.
            if (!task.tracked.containsKey(view)) {
                ViewTracker tracker = new ViewTracker(task, view);
                // The tracker is stored before any event goes out, so a listener that sets off
                // another scan cannot cause a second attach report for this view.
                task.tracked.put(view, tracker);
                // Attach is reported before the display check, so listeners always see attached
                // before displayed for a view.
                task.onViewAttached(JsonUtils.copy(task.descriptor), view, LayoutSnapshot.activityOf(view));
                // Checked once right away, because a view already on screen may not lay out again
                // to trigger the tracker.
                ViewTracker.checkDisplayed(tracker, view);
            }
        }
    }

    /** A root view appeared (the {@link Dispatcher} calls it so). */
    @Override
    public final void onViewDetached(View root) {
        // The listener is registered before the first scan, so every later layout of this root
        // triggers a rescan.
        ViewLayoutListener listener = new ViewLayoutListener(this);
        roots.put(root, listener);
        root.addOnLayoutChangeListener(listener);
        handleView(this, root);
    }

    /** A root view went away. */
    @Override
    public final void onViewAttached(View root) {
        // remove returns null for a root never seen, or one the weak map has already dropped, and
        // nothing is then unregistered.
        ViewLayoutListener listener = roots.remove(root);
        if (listener != null) {
            root.removeOnLayoutChangeListener(listener);
        }
    }

    /**
     * A copy, so a listener added during delivery does not break the loop; it hears only later
     * events.
     */
    private List<IViewAdListener> listeners() {
        return new ArrayList<IViewAdListener>(listeners);
    }

    @Override
    public final void onViewAttached(JSONObject data, Object view, Object activity) {
        for (IViewAdListener listener : listeners()) {
            listener.onViewAttached(data, view, activity);
        }
    }

    @Override
    public final void onAdDisplayed(JSONObject data, Object view, Object activity) {
        for (IViewAdListener listener : listeners()) {
            listener.onAdDisplayed(data, view, activity);
        }
    }

    @Override
    public final void onAdDisplayedExtra(JSONObject data, Object view, Object activity) {
        for (IViewAdListener listener : listeners()) {
            listener.onAdDisplayedExtra(data, view, activity);
        }
    }

    @Override
    public final void onAdClicked(JSONObject data, Object view, Object extra, Object activity) {
        for (IViewAdListener listener : listeners()) {
            listener.onAdClicked(data, view, extra, activity);
        }
    }

    @Override
    public final void onAdClosed(JSONObject data, Object view, Object activity) {
        for (IViewAdListener listener : listeners()) {
            listener.onAdClosed(data, view, activity);
        }
    }

    @Override
    public final void onCustomEvent(JSONObject data, Object view, Object activity) {
        for (IViewAdListener listener : listeners()) {
            listener.onCustomEvent(data, view, activity);
        }
    }

    @Override
    public final void onAdClickedFromJs(JSONObject data, Object view, Object extra, Object activity) {
        for (IViewAdListener listener : listeners()) {
            listener.onAdClickedFromJs(data, view, extra, activity);
        }
    }

    @Override
    public final void onWebChromeClientEvent(JSONObject data, Object view, Object extra, Object activity) {
        for (IViewAdListener listener : listeners()) {
            listener.onWebChromeClientEvent(data, view, extra, activity);
        }
    }

    /** An ad view found: displayed the first time it lays out on screen. */
    static final class ViewTracker {
        /**
         * Back-reference used to reach the task's finder, descriptor and listeners.
         */
        private final PendingTask task;
        /**
         * Package-visible so execute can remove exactly this instance from the view.
         */
        final TrackedViewLayoutListener layoutListener;
        /**
         * Latches true on the first display, so onAdDisplayed goes out at most once per tracker.
         */
        private boolean displayed;

        ViewTracker(PendingTask task, View view) {
            this.task = task;
            layoutListener = new TrackedViewLayoutListener(this);
            view.addOnLayoutChangeListener(layoutListener);
        }

        static void checkDisplayed(ViewTracker tracker, View view) {
            // All three must hold: not yet reported, the view and all its ancestors visible
            // (isShown), and the finder judging it on screen.
            if (!tracker.displayed && view.isShown() && tracker.task.finder.isVisibleOnScreen(view)) {
                tracker.displayed = true;
                // The flag is set before notifying, so a re-entrant layout during delivery cannot
                // report a second time.
                tracker.task.onAdDisplayed(JsonUtils.copy(tracker.task.descriptor), view, LayoutSnapshot.activityOf(view));
            }
        }
    }
}
