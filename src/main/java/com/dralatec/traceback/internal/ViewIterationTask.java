/*
 * When run, calls visitor.onViewDetached once for each view the Dispatcher reports as known, in
 * that collection's iteration order.
 */
package com.dralatec.traceback.internal;

import android.view.View;

import com.dralatec.traceback.SafeRunnable;

final class ViewIterationTask extends SafeRunnable {
    private ViewEventListener visitor;
    private Dispatcher owner;

    ViewIterationTask(Dispatcher owner, ViewEventListener visitor) {
        this.owner = owner;
        this.visitor = visitor;
    }

    @Override
    public final void safeRun() {
        for (View view : Dispatcher.getKnownViews(owner)) {
            visitor.onViewDetached(view);
        }
    }
}
