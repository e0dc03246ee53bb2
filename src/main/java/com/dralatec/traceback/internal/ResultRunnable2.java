package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

final class ResultRunnable2 extends SafeRunnable
{
    private CallbackForwarder owner;
    private String result;

    ResultRunnable2(final CallbackForwarder owner, final String result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void safeRun() {
        this.owner.callback.onResult(this.result);
    }
}
