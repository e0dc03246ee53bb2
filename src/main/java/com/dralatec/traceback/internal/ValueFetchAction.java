/*
 * One-shot trigger that, when fired, first unregisters itself from the host's network receiver. It
 * then fetches the value for its key and scope and delivers it to the stored listener. Removing
 * itself first stops that receiver from triggering this instance again.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.OnValueReceivedListener;

/**
 * Value fetch network action
 */
final class ValueFetchAction implements Trigger {
    private RemoteFetchTask owner;
    private String key;
    private String scope;
    private OnValueReceivedListener listener;

    /**
     * Constructor
     */
    ValueFetchAction(RemoteFetchTask owner, String key, String scope, OnValueReceivedListener actionListener) {
        this.owner = owner;
        this.key = key;
        this.scope = scope;
        this.listener = actionListener;
    }

    /**
     * Trigger fetch
     */
    @Override
    public void trigger() {
        ValueRegistry.getNetworkClient(owner.owner.outer.host).getNetworkReceiver().removeListener(this);
        ValueRegistry.fetchValue(owner.owner.outer.host, key, scope, listener);
    }
}
