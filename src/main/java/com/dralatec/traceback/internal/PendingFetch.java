/*
 * Captures a ValueRegistry, a prefix, a key and a callback so a value lookup can run later as a
 * SafeRunnable. At that point it calls ValueRegistry.fetchValue with exactly those arguments.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.OnValueReceivedListener;
import com.dralatec.traceback.SafeRunnable;

final class PendingFetch extends SafeRunnable {
    PendingFetch(ValueRegistry fetcher, String prefix, String key, OnValueReceivedListener cb) {
        this.fetcher = fetcher;
        this.prefix = prefix;
        this.key = key;
        this.listener = cb;
    }

    private ValueRegistry fetcher;
    private String prefix;
    private String key;
    private OnValueReceivedListener listener;

    @Override
    public final void safeRun() {
        ValueRegistry.fetchValue(this.fetcher, this.prefix, this.key, this.listener);
    }
}
