/*
 * Keeps one tracker per WebView and relays page events from that view to any number of registered
 * listeners. The constructor wraps the view in a WebViewBinder and installs a tracking
 * WebViewClient and a PromptChromeClient, each given this tracker. Their callbacks arrive through
 * the WebViewListener methods here. Each of those methods fans out to a snapshot of the current
 * listener set.
 */
package com.dralatec.traceback.internal;

import android.webkit.WebView;

import com.dralatec.traceback.WebViewClientWrapper;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class WebViewTracker implements WebViewListener {

    /**
     * Weak keys let a view's entry disappear once the view itself is no longer referenced; access
     * here takes no lock.
     */
    private static Map<WebView, WebViewTracker> instances
            = new WeakHashMap<WebView, WebViewTracker>();

    /**
     * Returns the tracker of the given view, creating it if needed.
     *
     * @return the tracker of the view
     */
    public static WebViewTracker getInstance(
            WebView target,
            String url,
            boolean redirect) {
        // Only the first call for a view uses url and redirect; a later call with other values
        // returns the existing tracker unchanged.
        WebViewTracker tracker = instances.get(target);
        if (tracker == null) {
            tracker = new WebViewTracker(target, url, redirect);
            instances.put(target, tracker);
        }

        return tracker;
    }

    /**
     * Set from the redirect argument at construction.
     */
    boolean enabled;

    /**
     * Set from the url argument at construction.
     */
    String name;

    WebViewBinder bridge;

    /**
     * A set, so registering the same listener twice keeps one entry and removeListener drops it
     * entirely.
     */
    private Set<WebViewListener> listeners = new HashSet<WebViewListener>();

    private WebViewTracker(
            final WebView target,
            final String url,
            final boolean redirect) {
        this.name = url;
        this.bridge = new WebViewBinder(target);
        this.enabled = redirect;
        // Both clients receive this tracker, which is how page events reach the dispatch methods
        // below.
        this.bridge.setWebViewClient(new TrackingWebViewClient(this));
        this.bridge.setWebChromeClient(new PromptChromeClient(this));
    }

    public final void addListener(final WebViewListener target) {
        listeners.add(target);
    }

    public final boolean isReady() {
        return this.bridge.isViewClientSet();
    }

    public final WebViewClientWrapper getClientWrapper() {
        return this.bridge.getViewClientWrapper();
    }

    @Override
    public final void onPageLoad(final WebView target) {
        // Iterating a copy lets a listener add or remove listeners during dispatch without a
        // ConcurrentModificationException.
        final Set<WebViewListener> knownListeners = new HashSet<WebViewListener>(listeners);
        for (WebViewListener listener : knownListeners) {
            // A HashSet accepts null, so a null registered through addListener is skipped here
            // rather than called.
            if (null != listener) {
                listener.onPageLoad(target);
            }
        }
    }

    public final void removeListener(final WebViewListener target) {
        listeners.remove(target);
    }

    public final WebView getView() {
        return this.bridge.getView();
    }

    @Override
    public final void onPageMessage(
            final WebView target,
            final String name,
            final String message) {
        final Set<WebViewListener> knownListeners = new HashSet<WebViewListener>(listeners);
        for (WebViewListener listener : knownListeners) {
            if (null != listener) {
                listener.onPageMessage(target, name, message);
            }
        }
    }

    @Override
    public final void onPageFlag(
            final WebView target,
            final String name,
            final boolean hide) {
        final Set<WebViewListener> knownListeners = new HashSet<WebViewListener>(listeners);
        for (WebViewListener listener : knownListeners) {
            if (null != listener) {
                listener.onPageFlag(target, name, hide);
            }
        }
    }

    @Override
    public final void onPageUrl(
            final WebView target,
            final String url) {
        final Set<WebViewListener> knownListeners = new HashSet<WebViewListener>(listeners);
        for (WebViewListener listener : knownListeners) {
            if (null != listener) {
                listener.onPageUrl(target, url);
            }
        }
    }
}
