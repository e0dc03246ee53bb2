package com.dralatec.traceback.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Delivers the broadcasts the {@link LocalBroadcaster} queued, on the main thread.
 */
final class LooperHandler extends Handler {

    private final LocalBroadcaster broadcaster;

    LooperHandler(LocalBroadcaster broadcaster, Looper looper) {
        super(looper);
        this.broadcaster = broadcaster;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 1) {
            LocalBroadcaster.executePendingBroadcasts(broadcaster);
        } else {
            super.handleMessage(message);
        }
    }
}
