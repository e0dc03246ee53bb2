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
        if (SingularAttributionFetcher.access$6000(owner) && !SingularAttributionFetcher.access$6200(owner)) {
            try {
                SingularAttributionFetcher.access$5900(owner);
                SingularAttributionFetcher.access$6300(owner, request);
                return;
            } catch (Exception e) {
                if (e instanceof RuntimeException) {
                    if (SingularAttributionFetcher.access$6100(owner) < 20) {
                        Handler handler = new Handler();
                        handler.postDelayed(this, 5000L);
                    }
                }
            }
        }
    }
}
