package com.dralatec.traceback.internal;

import android.view.Choreographer;

import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.SafeRunnable;

import java.util.ArrayList;
import java.util.List;

/**
 * One frame of a {@link FrameListenerManager}: its listeners hear of it, and the next frame is
 * asked for while it has listeners.
 */
final class FrameDispatchRunnable extends SafeRunnable {
    private final FrameListenerManager owner;

    FrameDispatchRunnable(FrameListenerManager owner) {
        this.owner = owner;
    }

    @Override
    public final void safeRun() {
        List<FrameListener> listeners;
        synchronized (owner) {
            listeners = new ArrayList<FrameListener>(owner.listeners);
        }
        for (FrameListener listener : listeners) {
            try {
                listener.onFrameChanged();
            } catch (RuntimeException e) {
                ErrorReporter.logError("FrameDispatchRunnable", "A frame listener failed", e, false);
            }
        }
        synchronized (owner) {
            // Frames stop when no one listens, or when the app went to the background.
            if (owner.listeners.isEmpty() || !owner.frameScheduled) {
                owner.onFrameDone();
                return;
            }
            if (owner.frameCallback == null) {
                owner.frameCallback = new FrameCallbackAdapter(this);
            }
        }
        Choreographer.getInstance().postFrameCallback(owner.frameCallback);
    }
}
