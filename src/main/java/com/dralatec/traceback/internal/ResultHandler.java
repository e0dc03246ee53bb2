/*
 * When settings arrive, pushes a snapshot to WebViewHelper, stores the ad config id as the
 * connector token and updates the ad requester with the upload config for the current consent
 * state.
 */
package com.dralatec.traceback.internal;

final class ResultHandler implements ResultListener {
    private SdkInitializer owner;

    ResultHandler(SdkInitializer _sdkinitializer) {
        owner = _sdkinitializer;
    }

    @Override
    public final void onResult(SettingsStore store) {
        WebViewHelper.setSettings(store.buildSnapshot());
        AdSession.getConnectorState(owner.core).setToken(store.getAdConfig().getId());
        AdSession.getAdRequester(owner.core)
                .update(store.getUploadConfig(AdSession.hasConsent(owner.core)), false);
    }
}
