package com.dralatec.traceback.internal;

import android.app.Activity;
import android.os.Bundle;

import com.dralatec.traceback.SafeRunnable;

final class ActivitySaveStateTask extends SafeRunnable {
    private ActivityLifecycleTracker owner;
    private Activity activity;
    private Bundle bundle;

    ActivitySaveStateTask(ActivityLifecycleTracker owner, Activity activity, Bundle bundle) {
        super();
        this.owner = owner;
        this.activity = activity;
        this.bundle = bundle;
    }

    @Override
    public final void safeRun() {
        if (ActivityLifecycleTracker.access$7000(this.owner, this.activity)) {
            ActivityLifecycleTracker.access$6300(this.owner).onActivitySaveInstanceState(this.activity, this.bundle);
            if (this.bundle != null) {
                this.bundle.putBoolean(ActivityLifecycleTracker.access$6800(), ActivityLifecycleTracker.access$6200(this.owner));
            }
            ActivityLifecycleTracker.access$6900(this.owner, true);
        }
    }
}
