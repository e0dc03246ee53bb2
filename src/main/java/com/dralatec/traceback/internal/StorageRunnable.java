/*
 * Defers a failed ad load: it captures the owner, a Context and an AdRecord, and safeRun hands the
 * Context and the record back to the owner's onLoadAdFailed.
 */
package com.dralatec.traceback.internal;

import android.content.Context;

import com.dralatec.traceback.SafeRunnable;

final class StorageRunnable extends SafeRunnable {
    private TenjinAttributionFetcher owner;
    private Context context;
    private AdRecord request;

    StorageRunnable(TenjinAttributionFetcher helper, Context context, AdRecord adRecord) {
        super();
        this.owner = helper;
        this.context = context;
        this.request = adRecord;
    }

    @Override
    public final void safeRun() {
        this.owner.onLoadAdFailed(this.context, this.request);
    }
}
