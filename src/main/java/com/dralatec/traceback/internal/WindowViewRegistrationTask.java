package com.dralatec.traceback.internal;

import com.dralatec.traceback.IWindowViewAdListener;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

/**
 * Runnable to register the window view listener.
 */
final class WindowViewRegistrationTask extends SafeRunnable {

    /**
     * Source manager.
     */
    private SnapshotManager owner;

    /**
     * Event data.
     */
    private JSONObject data;

    /**
     * Listener to register.
     */
    private IWindowViewAdListener listener;

    /**
     * Initializes the runnable to create or update an event
     * and register a listener.
     *
     * @param owner    {@link #owner}
     * @param data     {@link #data}
     * @param listener {@link #listener}
     */
    WindowViewRegistrationTask(
            final SnapshotManager owner,
            final JSONObject data,
            final IWindowViewAdListener listener) {
        this.owner = owner;
        this.data = data;
        this.listener = listener;
    }

    @Override
    /**
     * Creates or updates an event and registers the listener
     * to it.
     */
    public final void safeRun() {
        final String key = SnapshotManager
                .buildKey(this.data);
        QueuedEvent event = SnapshotManager.getItemListeners(this.owner)
                .get(key);
        if (null == event) {
            event = new QueuedEvent(
                    SnapshotManager.getSourceName(
                            this.owner), data);
            SnapshotManager.getItemListeners(this.owner)
                    .put(key, event);
        } else {
            event.update(
                    SnapshotManager.getSourceName(
                            this.owner), this.data);
        }
        event.addListener(this.listener);

    }

}
