package com.dralatec.traceback.internal;

final class UpdateListenerAdapter implements AsyncStorage.VoidCallback {
    private SdkInitializer owner;

    UpdateListenerAdapter(SdkInitializer _sdkinitializer) {
        owner = _sdkinitializer;
    }

    @Override
    public final void onUpdate() {
        AdSession.access$6000(owner.core);
    }
}
