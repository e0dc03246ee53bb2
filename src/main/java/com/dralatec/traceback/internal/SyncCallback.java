package com.dralatec.traceback.internal;

/**
 * Receives a boolean result for the owning {@link ValueRegistry}.
 *
 * <p>The first result is recorded on the fetcher. Afterwards, when the settings store is
 * enabled and the fetcher allows it, a {@link RemoteFetchTask} is started.
 */
final class SyncCallback implements AsyncStorage.BoolCallback {
    private SettingsStore session;

    /** The outer {@link ValueRequestListener} that owns this callback. */
    final ValueRequestListener outer;

    /**
     * @param outer   the {@link ValueRequestListener} instance that owns this callback.
     * @param session the settings store that decides whether the task is started.
     */
    SyncCallback(ValueRequestListener outer, SettingsStore session) {
        this.outer = outer;
        this.session = session;
    }

    /**
     * Records the result on the fetcher if none was recorded yet, then starts the
     * fetch task when both the settings store and the fetcher allow it.
     *
     * @param done the received result.
     */
    @Override
    public final void onResult(boolean done) {
        synchronized (this) {
            if (!ValueRegistry.isStarted(this.outer.host)) {
                ValueRegistry.setClosed(this.outer.host, done);
                ValueRegistry.markStarted(this.outer.host);
            }
        }

        if (session.isEnabled() && ValueRegistry.isClosed(this.outer.host)) {
            TracebackUtils.executeTask(new RemoteFetchTask(this), new Object[]{this.outer.url, this.outer.key, this.outer.listener});
        }
    }
}
