/*
 * Sits in the list view's scroll-listener slot and fans each callback out, first to the app's own
 * listener in wrapped, then to a snapshot of the SDK listeners in the map. The constructor
 * registers a ScrollAttachListener with the FrameListenerManager. That listener works only through
 * the static accessors below, to read the view, services and listeners and to swap wrapped.
 */
package com.dralatec.traceback.internal;

import android.widget.AbsListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A list view's scroll listener that keeps the app's one and tells the SDK's listeners too. It
 * puts itself in place on the next frame (see {@link ScrollAttachListener}), and again whenever the
 * app sets another one.
 */
final class ScrollBinder implements AbsListView.OnScrollListener {
    /**
     * Weak, so this binder does not keep the list view alive; readers must cope with it having
     * been cleared.
     */
    private final WeakReference<AbsListView> view;
    private final ServiceHolder services;
    /**
     * Null until setWrapped gives it a value; while null, the app call is simply skipped.
     */
    private AbsListView.OnScrollListener wrapped;
    /**
     * Keyed by an owner object, so putting again under the same key replaces that owner's listener
     * instead of adding a second one.
     */
    private final Map<Object, AbsListView.OnScrollListener> listeners = new HashMap<Object, AbsListView.OnScrollListener>();

    ScrollBinder(AbsListView view, ServiceHolder services) {
        this.view = new WeakReference<AbsListView>(view);
        this.services = services;
        FrameListenerManager.getInstance().addListener(new ScrollAttachListener(this));
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // The app's listener always runs before the SDK listeners, in both callbacks.
        if (wrapped != null) {
            wrapped.onScrollStateChanged(view, scrollState);
        }
        // Iterates a copy, so listeners may be added or removed from inside a callback.
        for (AbsListView.OnScrollListener listener : new ArrayList<AbsListView.OnScrollListener>(listeners.values())) {
            listener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (wrapped != null) {
            wrapped.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        for (AbsListView.OnScrollListener listener : new ArrayList<AbsListView.OnScrollListener>(listeners.values())) {
            listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    static AbsListView.OnScrollListener getWrapped(ScrollBinder binder) {
        return binder.wrapped;
    }

    static WeakReference<AbsListView> getView(ScrollBinder binder) {
        return binder.view;
    }

    static ServiceHolder getServices(ScrollBinder binder) {
        return binder.services;
    }

    static Map<Object, AbsListView.OnScrollListener> getListeners(ScrollBinder binder) {
        return binder.listeners;
    }

    static void setWrapped(ScrollBinder binder, AbsListView.OnScrollListener wrapped) {
        binder.wrapped = wrapped;
    }
}
