package com.dralatec.traceback.internal;

import com.dralatec.traceback.CallbackSafeRunnable;
import com.dralatec.traceback.SafeRunnable;

/**
 * Runs a connector's callback on the main thread.
 */
final class MainThreadCallback extends SafeRunnable {
    private final CallbackSafeRunnable callback;

    MainThreadCallback(AdEventHolder owner, CallbackSafeRunnable callback) {
        this.callback = callback;
    }

    @Override
    public final void safeRun() {
        callback.run();
    }
}
