package com.dralatec.traceback.internal;

import android.view.Choreographer;

final class FrameCallbackAdapter implements Choreographer.FrameCallback {
    private FrameDispatchRunnable task;

    FrameCallbackAdapter(FrameDispatchRunnable _framedispatchrunnable) {
        task = _framedispatchrunnable;
    }

    @Override
    public final void doFrame(long timestamp) {
        task.run();
    }
}
