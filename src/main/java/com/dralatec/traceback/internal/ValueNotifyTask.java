/*
 * Wraps a single key/value delivery to a listener in a SafeRunnable, so it can run as its own
 * task.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.OnValueReceivedListener;
import com.dralatec.traceback.SafeRunnable;

final class ValueNotifyTask extends SafeRunnable {
    private RemoteFetchTask owner;
    private OnValueReceivedListener listener;
    private String key;
    private String value;

    ValueNotifyTask(RemoteFetchTask owner, OnValueReceivedListener listener, String key, String value) {
        this.owner = owner;
        this.listener = listener;
        this.key = key;
        this.value = value;
    }

    @Override
    public final void safeRun() {
        // The key and value are passed on exactly as they were captured at construction.
        this.listener.onValueReceived(this.key, this.value);
    }
}
