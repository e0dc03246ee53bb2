/*
 * Bridges Choreographer frame callbacks to a FrameDispatchRunnable, running it each time a frame
 * fires and ignoring the frame timestamp.
 */
package com.dralatec.traceback.internal;

import android.view.Choreographer;

final class FrameCallbackAdapter implements Choreographer.FrameCallback {
    private FrameDispatchRunnable task;

    FrameCallbackAdapter(FrameDispatchRunnable runnable) {
        task = runnable;
    }

    @Override
    public final void doFrame(long timestamp) {
        task.run();
    }
}
