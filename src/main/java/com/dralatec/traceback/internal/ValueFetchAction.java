package com.dralatec.traceback.internal;

import com.dralatec.traceback.OnValueReceivedListener;

/**
 * Value fetch network action
 */
final class ValueFetchAction implements NetworkListener {
    private ValueOwner owner;
    private String key;
    private String scope;
    private OnValueReceivedListener listener;

    /**
     * Constructor
     */
    ValueFetchAction(ValueOwner owner, String key, String scope, OnValueReceivedListener actionListener) {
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
        ValueRegistry.access$6100(owner.outer.context.registry).getListeners().remove(this);
        ValueRegistry.access$6600(owner.outer.context.registry, key, scope, listener);
    }
}
