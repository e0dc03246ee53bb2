/*
 * Runnable that holds a WebChromeClient event's JSON payload and three untyped arguments, and
 * passes them unchanged to an IAdListener's onWebChromeClientEvent when run. This lets the call be
 * scheduled instead of made at once.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.IAdListener;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

/**
 * Runnable for WebChromeClient callback
 */
final class WebChromeClientEventTask extends SafeRunnable {
    private IAdListener listener;
    private JSONObject payload;
    private Object arg1;
    private Object arg2;
    private Object arg3;

    /**
     * Constructor
     */
    WebChromeClientEventTask(IAdListener payloadArg, JSONObject a, Object b, Object bridge, Object c) {
        // The parameter names do not match the fields, so the mapping is by position: the first
        // goes to listener, the second to payload, and the rest to arg1, arg2 and arg3.
        this.listener = payloadArg;
        this.payload = a;
        this.arg1 = b;
        this.arg2 = bridge;
        this.arg3 = c;
    }

    /**
     * Execute WebChromeClient callback
     */
    @Override
    public void safeRun() {
        listener.onWebChromeClientEvent(payload, arg1, arg2, arg3);
    }
}
