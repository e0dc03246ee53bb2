/*
 * Removes one listener from the manager's collection while holding the manager's lock, the same
 * lock the adding task takes. Unlike adding, it does not schedule a frame.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.SafeRunnable;

/**
 * Internal helper class used by {@link FrameListenerManager}.
 */
final class FrameListenerRemover extends SafeRunnable {
    private FrameListener listener;
    private FrameListenerManager owner;

    FrameListenerRemover(FrameListenerManager owner, FrameListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void safeRun() {
        synchronized (owner) {
            owner.listeners.remove(listener);
        }
    }
}
