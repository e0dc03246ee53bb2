package com.dralatec.traceback.internal;

final class ResultHandler implements ResultListener {
    private SdkInitializer owner;

    ResultHandler(SdkInitializer _sdkinitializer) {
        owner = _sdkinitializer;
    }

    @Override
    public final void onResult(SettingsStore store) {
        WebViewHelper.setSettings(store.buildSnapshot());
        AdSession.access$6600(owner.core).applyConfig(store.getAdConfig());
        AdSession.access$6700(owner.core)
                .update(store.configFor(AdSession.access$7200(owner.core)), false);
    }
}
