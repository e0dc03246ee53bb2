/*
 * Forwards received values to the owning bridge. The key is ignored, and only the value reaches
 * parseCommonConfig.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.OnValueReceivedListener;

final class ValueReceiverAdapter implements OnValueReceivedListener {
    private ValueOwnerBridge owner;

    ValueReceiverAdapter(ValueOwnerBridge owner) {
        this.owner = owner;
    }

    @Override
    public final void onValueReceived(String key, String value) {
        this.owner.parseCommonConfig(value);
    }
}
