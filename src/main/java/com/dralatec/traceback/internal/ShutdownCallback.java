/*
 * On each settings result, calls AdSession.shutdown with the owner's core whenever isEnabled is
 * false; an enabled result does nothing, so nothing here restarts anything.
 */
package com.dralatec.traceback.internal;

/**
 * Stops the connectors when the backend's settings switch the SDK off.
 */
final class ShutdownCallback implements ResultListener {

    private final SdkInitializer owner;

    ShutdownCallback(SdkInitializer owner) {
        this.owner = owner;
    }

    @Override
    public final void onResult(SettingsStore settings) {
        if (!settings.isEnabled()) {
            AdSession.shutdown(owner.core);
        }
    }
}
