package com.dralatec.traceback.internal;

import com.dralatec.traceback.IAdListener;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

/**
 * Runnable to notify listener for custom event.
 */
final class CustomEventTask extends SafeRunnable {

    /**
     * Reporter.
     */
    private AdEventHolder.CustomEventDispatcher source;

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
     * @param source   {@link #source}
     * @param listener {@link #listener}
     * @param data     {@link #data}
     */
    CustomEventTask(
            final AdEventHolder.CustomEventDispatcher source,
            final IAdListener listener,
            final JSONObject data,
            final Object extraA,
            final Object extraB) {
        this.source = source;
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
