/*
 * Defers delivering an index to the owning info task's request: when run, it passes the index
 * captured at construction to request.onIndex.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

final class DeferredIndexTask extends SafeRunnable {
    private ConnectorInfoTask owner;
    private int index;

    DeferredIndexTask(ConnectorInfoTask owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void safeRun() {
        owner.request.onIndex(this.index);
    }
}
