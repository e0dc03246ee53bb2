/*
 * Runs a lookup of the SENT key on the session's storage thread and hands itself to
 * ResponseReporter, which reads the consent flag, tag and finished flag kept here when the answer
 * arrives.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

/**
 * The install/session report of a new session: looks whether one was sent before ({@link
 * ResponseReporter} sends it). With consent it carries the Android id; finished sends it at once.
 */
final class AdRequestHolder extends SafeRunnable {
    static final String SENT = "session_report_sent";

    final AdSession session;
    final boolean hasTag;
    final String tag;
    final boolean finished;

    AdRequestHolder(AdSession session, boolean hasTag, String tag, boolean finished) {
        this.session = session;
        this.hasTag = hasTag;
        this.tag = tag;
        this.finished = finished;
    }

    @Override
    public final void safeRun() {
        // Needs setStorage to have been called first, because getStorage returns null until then.
        AdSession.getStorage(session).getStringAsync(SENT, new ResponseReporter(this));
    }
}
