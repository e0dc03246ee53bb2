package com.dralatec.traceback.internal;

import com.dralatec.traceback.IAdListener;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

/**
 * Runnable to notify listener for custom event.
 */
final class CustomEventTask extends SafeRunnable {

    /**
     * Listener to notify.
     */
    private IAdListener listener;

    /**
     * Event data.
     */
    private JSONObject data;

    private Object extraA;

    private Object extraB;

    /**
     * Initializes the runnable to dispatch the event to listener.
     *
     * @param listener {@link #listener}
     * @param data     {@link #data}
     */
    CustomEventTask(final IAdListener listener,
            final JSONObject data,
            final Object extraA,
            final Object extraB) {
        this.listener = listener;
        this.data = data;
        this.extraA = extraA;
        this.extraB = extraB;
    }

    @Override
    /**
     * Forwards info to the listener.
     */
    public final void safeRun() {
        this.listener.onCustomEvent(this.data, extraA, extraB);
    }
}
