/*
 * Runs a ConnectorManager's startup on a SafeRunnable. It stores connector names from
 * StartupConfig, then loads those connectors with the context, the StringPool strings and the
 * completion callback. Finally it hands a SessionUploader built on this task to the config's
 * listener.
 */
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
        ConnectorManager.configOf(owner);
        ConnectorManager.setConnectorNames(owner, StartupConfig.get());
        // The names are read back through connectorNamesOf, so the previous line must set them
        // first.
        ConnectorManager.loadConnectors(owner, ctx, ConnectorManager.connectorNamesOf(owner), Arrays.asList(StringPool.strings), onComplete);
        ConnectorManager.configOf(owner).notifyListener(new SessionUploader(this), true);
    }
}
