/*
 * Task that stores an owner and a flag, and when run passes that flag to buildSettings on the
 * owner's listener.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

final class DeferredFlush extends SafeRunnable {
    private DelayedCheckRunnable owner;
    /**
     * Set once by the constructor and passed unchanged to buildSettings on each run.
     */
    private boolean enabled;

    DeferredFlush(DelayedCheckRunnable owner, boolean enabled) {
        this.owner = owner;
        this.enabled = enabled;
    }

    @Override
    public final void safeRun() {
        owner.listener.buildSettings(enabled);
    }
}
