package com.dralatec.traceback.internal;

import android.app.Activity;

final class ForegroundWatcher extends ActivityLifecycleAdapter {
    private AdTracker owner;

    ForegroundWatcher(AdTracker owner) {
        this.owner = owner;
    }

    @Override
    public final void onAppSentToBackground(Activity activity) {
        AdTracker.access$5900(owner);
    }

    @Override
    public final void onAppReturnedToForeground(Activity activity) {
        AdTracker.access$5900(owner);
    }
}
