/*
 * Reads the current StateSnapshot: its id serves as the session id. sendSession builds a one-entry
 * map from session to the snapshot's name and runs a SendTask with it on the calling thread.
 */
package com.dralatec.traceback.internal;

import java.util.Collections;

/**
 * Hands the app session on as a record: its name, under the session's id ({@link SessionTask},
 * {@link SendTask}).
 */
final class SessionManager {
    static final String NAME = "session";

    static String currentSessionId() {
        return StateSnapshot.current().getId();
    }

    static void sendSession(SessionManager manager, AdRecord record) {
        new SendTask(manager, record, Collections.singletonMap(NAME, StateSnapshot.current().getName())).run();
    }
}
