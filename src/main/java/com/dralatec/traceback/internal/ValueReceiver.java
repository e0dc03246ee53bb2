/*
 * Listener that ignores the changed key, stores the received value as the owner's WebView JS
 * source and then sets up the owner's ad listeners, in that order.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.OnValueReceivedListener;

/**
 * Value received listener
 */
final class ValueReceiver implements OnValueReceivedListener {
    private ValueOwnerBridge owner;

    /**
     * Constructor
     */
    ValueReceiver(ValueOwnerBridge m) {
        owner = m;
    }

    /**
     * Callback
     */
    @Override
    public void onValueReceived(String changedKey, String newValue) {
        owner.setWebViewJsSource(newValue);
        owner.setupAdListeners();
    }
}
