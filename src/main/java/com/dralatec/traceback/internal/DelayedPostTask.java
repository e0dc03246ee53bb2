package com.dralatec.traceback.internal;

import android.os.Handler;
import android.os.Looper;

import com.dralatec.traceback.SafeRunnable;

/**
 * Hands an {@link AdRecord} to the {@link Scheduler} and schedules a {@link SingularRetryRunnable}
 * on the main thread after 5 seconds.
 */
final class DelayedPostTask extends SafeRunnable {
    private Scheduler owner;
    private AdRecord record;

    DelayedPostTask(Scheduler owner, AdRecord record) {
        this.owner = owner;
        this.record = record;
    }

    @Override
    public final void safeRun() {
        Scheduler.access$6300(owner, record);

        new Handler(Looper.getMainLooper()).postDelayed(new SingularRetryRunnable(owner, record), 5000);
    }
}
