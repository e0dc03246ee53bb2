/*
 * Wraps a Runnable in a SafeRunnable so that it runs on whichever thread calls safeRun, with no
 * scheduling of its own.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

final class DirectRunTask extends SafeRunnable {

    DirectRunTask(ConnectorManager dispatcher, Runnable target){
        this.dispatcher = dispatcher;
        this.target = target;
    }

    @Override
    public final void safeRun() {
        target.run();
    }

    /**
     * the owning dispatcher
     */
    private ConnectorManager dispatcher;

    /**
     * Task to run
     */
    private Runnable target;

}
