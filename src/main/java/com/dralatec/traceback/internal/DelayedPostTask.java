package com.dralatec.traceback.internal;

import android.os.Handler;
import android.os.Looper;

import com.dralatec.traceback.SafeRunnable;

/**
 * Hands an {@link AdRecord} to the {@link SingularAttributionFetcher} and schedules a {@link SingularRetryRunnable}
 * on the main thread after 5 seconds.
 */
final class DelayedPostTask extends SafeRunnable {
    private SingularAttributionFetcher owner;
    private AdRecord record;

    DelayedPostTask(SingularAttributionFetcher owner, AdRecord record) {
        this.owner = owner;
        this.record = record;
    }

    @Override
    public final void safeRun() {
        SingularAttributionFetcher.deliverAttribution(owner, record);

        new Handler(Looper.getMainLooper()).postDelayed(new SingularRetryRunnable(owner, record), 5000);
    }
}
