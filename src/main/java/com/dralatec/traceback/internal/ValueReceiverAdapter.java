package com.dralatec.traceback.internal;

import com.dralatec.traceback.OnValueReceivedListener;

final class ValueReceiverAdapter implements OnValueReceivedListener {
    private AbstractDralatecConnector owner;

    ValueReceiverAdapter(AbstractDralatecConnector owner) {
        this.owner = owner;
    }

    @Override
    public final void onValueReceived(String key, String value) {
        AbstractDralatecConnector.notifyValue(this.owner, value);
    }
}
