/*
 * Forwards a view click to the click listener held by the task it was built with.
 */
package com.dralatec.traceback.internal;

import android.view.View;

/**
 * A connector's click listener, run after the view's own one on the main thread.
 */
final class ViewClickListener implements View.OnClickListener {
    private final ClickListenerTask task;

    ViewClickListener(ClickListenerTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(View view) {
        // The task's listener is looked up on each click rather than kept at construction.
        task.clickListener.onClick(view);
    }
}
