/*
 * Carries one ad-close event to an IAdListener: the listener and three values are kept at
 * construction, and safeRun passes them unchanged to onAdClosed.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.IAdListener;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

/**
 * Hands an ad event to a connector's listener on the thread it is posted to.
 */
final class AdClosedRunnable extends SafeRunnable {
    private final IAdListener listener;
    private final JSONObject data;
    private final Object view;
    private final Object owner;

    /**
     * No argument is checked; the listener is first used when safeRun runs.
     */
    AdClosedRunnable(IAdListener listener, JSONObject data, Object view, Object owner) {
        this.listener = listener;
        this.data = data;
        this.view = view;
        this.owner = owner;
    }

    @Override
    public final void safeRun() {
        listener.onAdClosed(data, view, owner);
    }
}
