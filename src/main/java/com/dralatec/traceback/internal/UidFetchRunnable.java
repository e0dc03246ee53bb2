/*
 * Looks up the device identifier on whatever thread runs this task. It then posts a
 * UidReadyNotifier to the main looper, so the callback receives the identifier on the main thread.
 * The callback field is package-visible because the notifier reads it from this task.
 */
package com.dralatec.traceback.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.UidReadyCallback;

/**
 * Fetches the device UID, then posts
 * the result to the main thread via {@link Handler}.
 */
final class UidFetchRunnable extends SafeRunnable {

    private AdSession owner;
    private Context context;
    final UidReadyCallback callback;

    UidFetchRunnable(AdSession owner, Context context, UidReadyCallback callback) {
        this.owner = owner;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void safeRun() {
        String uid = DeviceInfo.getDeviceIdentifier(context);
        new Handler(Looper.getMainLooper()).post(new UidReadyNotifier(this, uid));
    }
}
