/*
 * Process-wide, lazily created manager that drives frame callbacks for registered FrameListeners.
 * Listener additions and removals are posted to a main-looper Handler. scheduleFrame posts a
 * FrameDispatchRunnable only when none is pending and listeners exist, and onFrameDone clears the
 * pending flag. start must run once to hook app lifecycle tracking.
 */
package com.dralatec.traceback.internal;

import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import com.dralatec.traceback.FrameListener;

import java.util.HashSet;
import java.util.Set;

public final class FrameListenerManager {

    private static FrameListenerManager instance;

    Set<FrameListener> listeners = new HashSet<>();
    Handler handler;
    Choreographer.FrameCallback frameCallback;
    /**
     * True from a posted frame until onFrameDone, which keeps at most one FrameDispatchRunnable
     * queued at a time.
     */
    boolean frameScheduled;
    private ActivityLifecycleAdapter frameTicker;

    private FrameListenerManager() {
        this.handler = new Handler(Looper.getMainLooper());
    }

    public static synchronized FrameListenerManager getInstance() {
        if (instance == null) {
            instance = new FrameListenerManager();
        }
        return instance;
    }

    final synchronized void scheduleFrame() {
        // With an empty listener set nothing is posted, so start alone does not begin ticking.
        if (!frameScheduled && !listeners.isEmpty()) {
            frameScheduled = true;
            handler.post(new FrameDispatchRunnable(this));
        }
    }

    final synchronized void onFrameDone() {
        frameScheduled = false;
    }

    public final synchronized void start() {
        // A null check makes repeated start calls register the lifecycle listener only once.
        if (frameTicker == null) {
            frameTicker = new AppLifecycleListener(this);
            ActivityTracker.getInstance().addListener(frameTicker);
            scheduleFrame();
        }
    }

    public final void addListener(FrameListener listener) {
        handler.post(new FrameListenerAdder(this, listener));
    }

    public final void removeListener(FrameListener listener) {
        handler.post(new FrameListenerRemover(this, listener));
    }
}
