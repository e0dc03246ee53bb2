/*
 * Carries an ad click reported from JavaScript to an IAdListener at a later point: the constructor
 * captures the listener, the JSON data and three untyped arguments, and safeRun passes them on
 * unchanged and in the same order.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.IAdListener;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

final class AdClickRunnable extends SafeRunnable {
    private Object arg2;
    private Object arg3;
    private IAdListener listener;
    private JSONObject data;
    private Object arg1;

    AdClickRunnable(IAdListener listener, JSONObject data, Object arg1, Object arg2, Object arg3) {
        super();
        this.listener = listener;
        this.data = data;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }

    @Override
    public final void safeRun() {
        this.listener.onAdClickedFromJs(this.data, this.arg1, this.arg2, this.arg3);
    }
}
