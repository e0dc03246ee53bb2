/*
 * Receives the broadcast and hands its handling to a ReceiverIntentTask posted on the main looper,
 * so the work runs after onReceive returns.
 */
package com.dralatec.traceback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Receives the install-referrer broadcast (declared in the app's manifest) and hands it to the
 * referrer handler, on the main thread.
 */
public final class InstallBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Passes the application context, which outlives this call, rather than the receiver's
        // context, which is meant for use only during onReceive.
        new Handler(Looper.getMainLooper()).post(new ReceiverIntentTask(this, context.getApplicationContext(), intent));
    }
}
