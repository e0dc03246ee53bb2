package com.dralatec.traceback.internal;

import org.json.JSONObject;

public class ResponseHolder {

    /**
     * The callback to hold.
     */
    private RemoteConfig callback;

    /**
     * Parsed state.
     */
    private JSONObject data;


    /**
     * @param value {@link #data}
     */
    public synchronized void setData(final JSONObject value) {
        this.data = value;
    }

    /**
     * @return {@link #callback}
     */
    public final RemoteConfig getCallback() {
        return this.callback;
    }

    /**
     * @return {@link #data}
     */
    public final synchronized JSONObject getData() {
        return this.data;
    }

    /**
     * @param value {@link #callback}
     */
    public final void setCallback(final RemoteConfig value) {
        this.callback = value;
    }
}
