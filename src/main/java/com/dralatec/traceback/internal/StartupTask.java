package com.dralatec.traceback.internal;

import android.content.Context;

import com.dralatec.traceback.SafeRunnable;

import java.util.Arrays;

/**
 * Runs the startup steps of a {@link ConnectorManager} and then registers a
 * {@link SessionUploader}.
 */
final class StartupTask extends SafeRunnable {
    final ConnectorManager owner;
    final Context ctx;
    private Runnable onComplete;

    StartupTask(ConnectorManager owner, Context ctx, Runnable onComplete) {
        this.owner = owner;
        this.ctx = ctx;
        this.onComplete = onComplete;
    }

    @Override
    public final void safeRun() {
        ConnectorManager.access$6700(owner);
        ConnectorManager.access$6900(owner, StartupConfig.get());
        ConnectorManager.access$7200(owner, ctx, ConnectorManager.access$6500(owner), Arrays.asList(StringPool.strings), onComplete);
        ConnectorManager.access$6700(owner).register(new SessionUploader(this), true);
    }
}
