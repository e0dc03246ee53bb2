/*
 * Watches the window roots the Dispatcher reports and tells IWindowViewAdListener listeners about
 * ad windows. When a root appears, isAdWindow decides whether it counts; if so, its WebViews are
 * recorded in a weak map and each is reported displayed. When the root goes, that list is taken
 * back out and each entry is reported closed. Every displayed report is therefore matched by
 * exactly one closed report, provided the root stays reachable in between.
 */
package com.dralatec.traceback.internal;

import android.view.View;
import android.webkit.WebView;

import com.dralatec.traceback.IWindowViewAdListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Ads shown in a window of their own (a dialog, a popup): the descriptor names a view class (a
 * prefix) that the window's root view is or holds. When such a window appears, its WebViews (or
 * none) are reported displayed, the root being their owner; when it goes, they are reported closed.
 */
final class QueuedEvent implements ViewEventListener {
    /**
     * Read at every event, so update changes later reports but not windows already recorded.
     */
    private JSONObject descriptor;
    private final Set<IWindowViewAdListener> listeners = new LinkedHashSet<IWindowViewAdListener>();
    /**
     * Maps each window root to the WebViews reported for it; a null entry stands for a window that
     * has none.
     */
    private final Map<View, List<WebView>> windows = new WeakHashMap<View, List<WebView>>();

    QueuedEvent(String config, JSONObject descriptor) {
        this.descriptor = descriptor;
        Dispatcher.getInstance().addListener(this);
    }

    /**
     * Unlike PendingTask.update there is no rescan: only windows that appear later are judged by
     * the new descriptor.
     */
    final void update(String config, JSONObject descriptor) {
        this.descriptor = descriptor;
    }

    final void addListener(IWindowViewAdListener listener) {
        listeners.add(listener);
    }

    final void onConfigUpdated(String config) {
    }

    /** Stops: it hears of no more windows, and tells no one. */
    final void execute() {
        Dispatcher.getInstance().removeListener(this);
        windows.clear();
        listeners.clear();
    }

    /** A root view appeared (the {@link Dispatcher} calls it so). */
    @Override
    public final void onViewDetached(View root) {
        // A root already recorded is skipped, so announcing it again sends no second displayed
        // report.
        if (windows.containsKey(root) || !isAdWindow(root)) {
            return;
        }
        List<WebView> webViews = new ArrayList<WebView>();
        LayoutSnapshot.findViews(root, WebView.class, false, false, null, webViews);
        if (webViews.isEmpty()) {
            // The null keeps one entry, so a window without any WebView still yields one displayed
            // report and later one closed report.
            webViews.add(null);
        }
        windows.put(root, webViews);
        for (WebView webView : webViews) {
            for (IWindowViewAdListener listener : new ArrayList<IWindowViewAdListener>(listeners)) {
                listener.onAdDisplayed(JsonUtils.copy(descriptor), webView, root);
            }
        }
    }

    private boolean isAdWindow(View root) {
        String viewClass = descriptor.optString(JsonKeys.HANDLER_VIEW, null);
        if (viewClass == null) {
            return false;
        }
        List<View> found = new ArrayList<View>();
        LayoutSnapshot.findViews(root, View.class, viewClass, true, false, null, found);
        // A root counts as an ad window when it matches the class itself or when anything below it
        // does.
        return LayoutSnapshot.matches(root, View.class, viewClass, null) || !found.isEmpty();
    }

    /** A root view went away. */
    @Override
    public final void onViewAttached(View root) {
        List<WebView> webViews = windows.remove(root);
        // A root never recorded yields an empty loop, so nothing is reported closed for it.
        for (WebView webView : webViews != null ? webViews : Collections.<WebView>emptyList()) {
            for (IWindowViewAdListener listener : new ArrayList<IWindowViewAdListener>(listeners)) {
                listener.onAdClosed(JsonUtils.copy(descriptor), webView, root);
            }
        }
    }
}
