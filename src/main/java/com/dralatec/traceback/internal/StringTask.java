/*
 * Runs on the main thread when LookupTask posts it and delivers the looked-up string to that
 * task's callback.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

final class StringTask extends SafeRunnable {
    private LookupTask owner;
    private String name;

    StringTask(LookupTask owner, String name) {
        this.owner = owner;
        this.name = name;
    }

    @Override
    public final void safeRun() {
        this.owner.listener.onResult(this.name);
    }
}
