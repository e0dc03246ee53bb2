/*
 * Once settings arrive, asks the registry's store for the value under the key with the settings'
 * TTL, and hands this listener and those settings to the callback that gets the answer.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.OnValueReceivedListener;

final class ValueRequestListener implements ResultListener {
    final OnValueReceivedListener listener;
    final ValueRegistry host;
    final String url;
    final String key;

    ValueRequestListener(ValueRegistry registry, String key, String url, OnValueReceivedListener listener) {
        this.host = registry;
        this.key = key;
        this.url = url;
        this.listener = listener;
    }

    @Override
    public final void onResult(SettingsStore settings) {
        // The TTL comes from the settings just received, not from an earlier fetch.
        ValueRegistry.getStore(this.host).requestValue(
            this.key,
            settings.getTtl(),
            new SyncCallback(this, settings)
        );
    }
}
