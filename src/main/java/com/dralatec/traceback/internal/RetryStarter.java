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
        if (AppsFlyerAttributionFetcher.access$6200(owner)) {
            if (!AppsFlyerAttributionFetcher.access$6100(owner)) {
                try {
                    AppsFlyerAttributionFetcher.access$6300(owner);
                    AppsFlyerAttributionFetcher.access$6600(owner, context,
                            AppsFlyerAttributionFetcher.access$6500(context), request);
                    return;
                } catch (Exception e) {
                    if (e instanceof RuntimeException) {
                        int i = AppsFlyerAttributionFetcher.access$6000(owner);
                        if (i < 20) {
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
