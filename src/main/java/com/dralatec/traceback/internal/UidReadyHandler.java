/*
 * Holds the arguments for starting an ad session until a uid is known, then passes them with that
 * uid to AdSession.startInitializer.
 */
package com.dralatec.traceback.internal;

import android.app.Activity;
import android.app.Application;

import com.dralatec.traceback.UidReadyCallback;

final class UidReadyHandler implements UidReadyCallback {

    private AdSession owner;
    private Application application;
    private Activity activity;
    private String placementId;
    private boolean closeOnClick;
    private boolean autoClose;
    private boolean reportOnly;
    private boolean retryOnFail;

    UidReadyHandler(AdSession owner, Application application, Activity activity, String placementId, boolean closeOnClick, boolean autoClose, boolean reportOnly, boolean retryOnFail) {
        this.owner = owner;
        this.application = application;
        this.activity = activity;
        this.placementId = placementId;
        this.closeOnClick = closeOnClick;
        this.autoClose = autoClose;
        this.reportOnly = reportOnly;
        this.retryOnFail = retryOnFail;
    }

    @Override
    public final void onUidReady(String uid) {
        // The uid is the only value not fixed at construction; it goes right after placementId,
        // with every other argument in constructor order.
        AdSession.startInitializer(owner, this.application, this.activity, this.placementId, uid, this.closeOnClick, this.autoClose, this.reportOnly, this.retryOnFail);
    }
}
