package com.dralatec.traceback.internal;

import com.dralatec.traceback.OnValueReceivedListener;

final class ValueRequestListener implements ResultListener {
    final OnValueReceivedListener listener;
    final ValueRegistry host;
    final String sourceName;
    final String callbackName;

    ValueRequestListener(ValueRegistry valueCenter, String clientName, String qualcommId, OnValueReceivedListener valueReceiverCallback) {
        this.host = valueCenter;
        this.callbackName = clientName;
        this.sourceName = qualcommId;
        this.listener = valueReceiverCallback;
    }

    @Override
    public final void onResult(SettingsStore valueToken) {
        ValueRegistry.access$6300(this.host).requestValue(
            this.callbackName,
            valueToken.getTtl(),
            new SyncCallback(this, valueToken)
        );
    }
}
