/*
 * Defers one request: it keeps an AdjustAttributionFetcher and an AdRecord and, when run as a
 * SafeRunnable, passes both to AdjustAttributionFetcher.dispatchRequest.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

final class RequestDispatchTask extends SafeRunnable {
    RequestDispatchTask(AdjustAttributionFetcher ownerArg, AdRecord requestArg) {
        this.owner = ownerArg;
        this.request = requestArg;
    }

    @Override
    public final void safeRun() {
        AdjustAttributionFetcher.dispatchRequest(this.owner, this.request);
    }

    private AdjustAttributionFetcher owner;
    private AdRecord request;
}
