/*
 * When AsyncStorage signals an update, asks the AdSession behind the SdkInitializer to report load
 * failures.
 */
package com.dralatec.traceback.internal;

final class UpdateListenerAdapter implements AsyncStorage.VoidCallback {
    private SdkInitializer owner;

    UpdateListenerAdapter(SdkInitializer initializer) {
        owner = initializer;
    }

    @Override
    public final void onUpdate() {
        AdSession.reportLoadFailures(owner.core);
    }
}
