/*
 * When run, hands the stored ad record and its manager to SessionManager.sendSession.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

final class SessionTask extends SafeRunnable {
    private SessionManager manager;
    private AdRecord session;

    SessionTask(SessionManager manager, AdRecord session) {
        this.manager = manager;
        this.session = session;
    }

    @Override
    public final void safeRun() {
        SessionManager.sendSession(manager, session);
    }
}
