package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

final class JsResultTask extends SafeRunnable
{
    private CallbackForwarder owner;
    private String result;

    JsResultTask(final CallbackForwarder owner, final String result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void safeRun() {
        this.owner.callback.onResult(this.result);
    }
}
