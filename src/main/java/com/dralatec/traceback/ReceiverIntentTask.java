/*
 * Wraps one received broadcast intent as a SafeRunnable, so that ReferrerHandler processes the
 * intent with its context only when the task runs, on whatever thread runs it.
 */
package com.dralatec.traceback;

import android.content.Context;
import android.content.Intent;

import com.dralatec.traceback.internal.ReferrerHandler;

/**
 * Run implementation for handling incoming intents.
 */
final class ReceiverIntentTask extends SafeRunnable {
    private InstallBroadcastReceiver receiver;
    private Context context;
    private Intent intent;

    ReceiverIntentTask(
            InstallBroadcastReceiver receiver, Context context, Intent intent) {
        this.receiver = receiver;
        this.context = context;
        this.intent = intent;
    }

    @Override
    public final void safeRun() {
        ReferrerHandler.handleIntent(context, intent);
    }
}
