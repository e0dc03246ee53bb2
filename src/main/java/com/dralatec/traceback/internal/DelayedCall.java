/*
 * Performs one deferred write: when run, it stores the key and value through the owner's
 * putWithTimestamp and then resets AsyncStorage's static counters.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

final class DelayedCall extends SafeRunnable {
    private AsyncStorage owner;
    private String key;
    private String value;
    private AsyncStorage.VoidCallback listener;

    DelayedCall(AsyncStorage owner, String key, String value) {
        this.owner = owner;
        this.key = key;
        this.value = value;
        this.listener = null;
    }

    @Override
    public final void safeRun() {
        this.owner.putWithTimestamp(this.key, this.value);
        // Runs only after the write returns, so a write that throws leaves the counters unreset.
        AsyncStorage.resetCounters();
    }
}
