/*
 * Makes one attribution delivery attempt for an AdRecord and reschedules itself on failure. Each
 * run counts an attempt before delivering. A RuntimeException reschedules the same instance 5000
 * ms later while the count is below 20. Any other exception, or a RuntimeException once that limit
 * is reached, is rethrown.
 */
package com.dralatec.traceback.internal;

import android.content.Context;
import android.os.Handler;

import com.dralatec.traceback.SafeRunnable;

final class RetryStarter extends SafeRunnable {
    private AppsFlyerAttributionFetcher owner;
    private Context context;
    private AdRecord request;

    RetryStarter(AppsFlyerAttributionFetcher owner, Context context, AdRecord request) {
        this.owner = owner;
        this.context = context;
        this.request = request;
    }

    @Override
    public final void safeRun() {
        // Stops quietly when retrying is switched off or attribution has already been delivered.
        if (AppsFlyerAttributionFetcher.isRetryEnabled(owner)) {
            if (!AppsFlyerAttributionFetcher.isDelivered(owner)) {
                try {
                    AppsFlyerAttributionFetcher.countAttempt(owner);
                    AppsFlyerAttributionFetcher.deliverAttribution(owner, context,
                            AppsFlyerAttributionFetcher.getAppsFlyerUid(context), request);
                    return;
                } catch (Exception e) {
                    if (e instanceof RuntimeException) {
                        // Example: when the attempt counted as 19 fails, it is retried; once the
                        // count reaches 20, the exception propagates.
                        int i = AppsFlyerAttributionFetcher.getAttempts(owner);
                        if (i < 20) {
                        	// new Handler() binds to the current thread's looper, so the retry
                        	// runs on the thread that ran this task.
                        	new Handler().postDelayed(RetryStarter.this, 5000);
                        	return;
                        }
                    }
                    throw e;
                }
            }
        }
    }
}
