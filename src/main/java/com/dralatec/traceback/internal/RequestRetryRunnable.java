/*
 * Delivers an attribution request through the owning SingularAttributionFetcher, counting each
 * attempt before it delivers, and reposts itself after five seconds when delivery throws a
 * RuntimeException.
 */
package com.dralatec.traceback.internal;

import android.os.Handler;

import com.dralatec.traceback.SafeRunnable;

final class RequestRetryRunnable extends SafeRunnable {
    private AdRecord request;
    private SingularAttributionFetcher owner;

    RequestRetryRunnable(SingularAttributionFetcher owner, AdRecord request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public final void safeRun() {
        // Skips all work once retries are off or the attribution is already delivered.
        if (SingularAttributionFetcher.isRetryEnabled(owner) && !SingularAttributionFetcher.isDelivered(owner)) {
            try {
                SingularAttributionFetcher.countAttempt(owner);
                SingularAttributionFetcher.deliverAttribution(owner, request);
                return;
            } catch (Exception e) {
                if (e instanceof RuntimeException) {
                    // Retries stop once the attempt count reaches 20; checked exceptions never
                    // reschedule.
                    if (SingularAttributionFetcher.getAttempts(owner) < 20) {
                        // new Handler() binds to the Looper of the current thread, so the retry
                        // runs on the same thread.
                        Handler handler = new Handler();
                        handler.postDelayed(this, 5000L);
                    }
                }
            }
        }
    }
}
