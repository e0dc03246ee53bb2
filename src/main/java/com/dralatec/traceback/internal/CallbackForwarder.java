package com.dralatec.traceback.internal;

import com.dralatec.traceback.JsCallback;

/**
 * Relays a JavaScript callback's error and result strings to the owner's connector thread. Each
 * string is wrapped in a task that receives this forwarder and the string.
 */
final class CallbackForwarder implements JsCallback
{
    private AdEventHolder owner;
    final JsCallback callback;

    CallbackForwarder(final AdEventHolder owner, final JsCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onError(final String s) {
        this.owner.postOnConnectorThread(new ErrorTask(this, s));
    }

    @Override
    public final void onResult(final String s) {
        this.owner.postOnConnectorThread(new JsResultTask(this, s));
    }
}
