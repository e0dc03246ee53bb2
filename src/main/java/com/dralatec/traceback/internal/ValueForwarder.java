/*
 * Passes each received value to the owner's initJsContext and ignores the code argument.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.OnValueReceivedListener;

/**
 * Forwards received string values to its owner.
 */
final class ValueForwarder implements OnValueReceivedListener {
    private ValueOwnerBridge owner;

    ValueForwarder(ValueOwnerBridge owner) {
        this.owner = owner;
    }

    @Override
    public final void onValueReceived(String code, String value) {
        this.owner.initJsContext(value);
    }
}
