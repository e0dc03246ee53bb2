/*
 * When run, calls refresh on the object that the settings response handler holds as its owner.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

/**
 * Asks the backend for the SDK settings again.
 */
final class ActionTask extends SafeRunnable {

    private final SettingsResponseHandler owner;

    ActionTask(SettingsResponseHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void safeRun() {
        owner.owner.refresh();
    }
}
