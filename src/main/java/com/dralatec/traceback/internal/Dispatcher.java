package com.dralatec.traceback.internal;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.inspector.WindowInspector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Follows the app's root views (one per window), frame by frame, and tells its listeners of the
 * ones that appear and go. A new listener first hears of the roots already known.
 */
final class Dispatcher {
    private static Dispatcher instance;

    private final Set<ViewEventListener> listeners = new HashSet<ViewEventListener>();
    private final List<View> knownViews = new ArrayList<View>();
    private final List<View> goneViews = new ArrayList<View>();

    private Dispatcher() {
        FrameListenerManager.getInstance().start();
        FrameListenerManager.getInstance().addListener(new FrameChangeListener(this));
    }

    static synchronized Dispatcher getInstance() {
        if (instance == null) {
            instance = new Dispatcher();
        }
        return instance;
    }

    /** Runs on the main thread, like the frames. */
    final void addListener(ViewEventListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
        BackgroundExecutor.runOnMainThread(new ViewIterationTask(this, listener));
    }

    final void removeListener(ViewEventListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /** The root views now: every window's on Android 10 and later, else the current activity's. */
    static List<View> getRootViews(Dispatcher dispatcher) {
        if (Build.VERSION.SDK_INT >= 29) {
            return WindowInspector.getGlobalWindowViews();
        }
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        return activity == null ? Collections.<View>emptyList()
                : Collections.singletonList(activity.getWindow().getDecorView());
    }

    static List<View> getKnownViews(Dispatcher dispatcher) {
        return dispatcher.knownViews;
    }

    static List<View> getGoneViews(Dispatcher dispatcher) {
        return dispatcher.goneViews;
    }

    /** A root view appeared (the listeners take it in onViewDetached). */
    static void notifyDetached(Dispatcher dispatcher, View view) {
        for (ViewEventListener listener : dispatcher.copyListeners()) {
            listener.onViewDetached(view);
        }
    }

    /** A root view went away. */
    static void notifyAttached(Dispatcher dispatcher, View view) {
        for (ViewEventListener listener : dispatcher.copyListeners()) {
            listener.onViewAttached(view);
        }
    }

    private List<ViewEventListener> copyListeners() {
        synchronized (listeners) {
            return new ArrayList<ViewEventListener>(listeners);
        }
    }
}
