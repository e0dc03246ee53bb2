/*
 * Wraps one call to the listener's onAdDisplayedExtra as a guarded runnable. It holds the JSON and
 * the two objects so the call is made only when the runnable is executed, not when the task is
 * built.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.IAdListener;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

final class AdDisplayedExtraTask extends SafeRunnable {
    private IAdListener listener;
    private JSONObject json;
    private Object first;
    private Object second;

    AdDisplayedExtraTask(IAdListener iAdListener, JSONObject jSONObject, Object obj, Object obj2) {
        super();
        this.listener = iAdListener;
        this.json = jSONObject;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final void safeRun() {
        this.listener.onAdDisplayedExtra(this.json, this.first, this.second);
    }
}
