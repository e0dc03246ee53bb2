/*
 * Lifecycle callback that asks the owning AdTracker to run refreshIfDue whenever the app goes to
 * the background or returns to the foreground.
 */
package com.dralatec.traceback.internal;

import android.app.Activity;

final class ForegroundWatcher extends ActivityLifecycleAdapter {
    private AdTracker owner;

    ForegroundWatcher(AdTracker owner) {
        this.owner = owner;
    }

    @Override
    public final void onAppSentToBackground(Activity activity) {
        owner.refreshIfDue();
    }

    @Override
    public final void onAppReturnedToForeground(Activity activity) {
        owner.refreshIfDue();
    }
}
