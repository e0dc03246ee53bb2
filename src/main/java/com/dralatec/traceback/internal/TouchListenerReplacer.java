/*
 * A guarded task that asks the owner's agent, looked up when the task runs rather than when it is
 * built, to install the given listener on the view.
 */
package com.dralatec.traceback.internal;

import android.view.View;

import com.dralatec.traceback.SafeRunnable;

/**
 * Puts a connector's touch listener before a view's own.
 */
final class TouchListenerReplacer extends SafeRunnable {
    private final AdEventHolder owner;
    private final View view;
    private final View.OnTouchListener listener;

    TouchListenerReplacer(AdEventHolder owner, View view, View.OnTouchListener listener) {
        this.owner = owner;
        this.view = view;
        this.listener = listener;
    }

    @Override
    public final void safeRun() {
        owner.getAgent().replaceOnTouchListener(view, listener);
    }
}
