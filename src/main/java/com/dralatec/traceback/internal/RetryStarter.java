package com.dralatec.traceback.internal;

import android.content.Context;
import android.os.Handler;

import com.dralatec.traceback.SafeRunnable;

final class RetryStarter extends SafeRunnable {
    private RetryScheduler owner;
    private Context context;
    private AdRecord request;

    RetryStarter(RetryScheduler _retryscheduler, Context _context, AdRecord _request) {
        this.owner = _retryscheduler;
        this.context = _context;
        this.request = _request;
    }

    @Override
    public final void safeRun() {
        if (RetryScheduler.access$6200(owner)) {
            if (!RetryScheduler.access$6100(owner)) {
                try {
                    RetryScheduler.access$6300(owner);
                    RetryScheduler.access$6600(owner, context,
                            RetryScheduler.access$6500(context), request);
                    return;
                } catch (Exception e) {
                    if (e instanceof RuntimeException) {
                        int i = RetryScheduler.access$6000(owner);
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
