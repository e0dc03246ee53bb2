package com.dralatec.traceback.internal;

import com.dralatec.traceback.OnValueReceivedListener;

final class ValueReceiverAdapter2 implements ResultListener {
    final OnValueReceivedListener listener;
    final ValueRegistry host;
    final String sourceName;
    final String callbackName;

    ValueReceiverAdapter2(ValueRegistry valueCenter, String clientName, String qualcommId, OnValueReceivedListener valueReceiverCallback) {
        this.host = valueCenter;
        this.callbackName = clientName;
        this.sourceName = qualcommId;
        this.listener = valueReceiverCallback;
    }

    @Override
    public final void onResult(ResponseOwner valueToken) {
        ValueRegistry.getFetcher(this.host).requestValue(
            this.callbackName,
            valueToken.getTtl(),
            new SyncCallback(this, valueToken)
        );
    }
}
