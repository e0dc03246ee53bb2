/*
 * When run, has the owner's agent replace the view's click listener with a ViewClickListener built
 * from this task, which exposes the owner and the new listener through package-visible fields.
 */
package com.dralatec.traceback.internal;

import android.view.View;

import com.dralatec.traceback.SafeRunnable;

final class ClickListenerTask extends SafeRunnable {
    final AdEventHolder owner;
    private View view;
    final View.OnClickListener clickListener;

    ClickListenerTask(AdEventHolder owner, View view, View.OnClickListener newListener) {
        this.owner = owner;
        this.view = view;
        this.clickListener = newListener;
    }

    @Override
    public final void safeRun() {
        owner.getAgent().replaceOnClickListener(view, new ViewClickListener(this));
    }
}
