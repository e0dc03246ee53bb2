package com.dralatec.traceback.internal;

import java.util.Collections;

/**
 * Hands the app session on as a record: its name, under the session's id ({@link SessionTask},
 * {@link SendTask}).
 */
final class SessionManager {
    static final String NAME = "session";

    static String access$6000() {
        return StateSnapshot.current().getId();
    }

    static void access$6200(SessionManager manager, AdRecord record) {
        new SendTask(manager, record, Collections.singletonMap(NAME, StateSnapshot.current().getName())).run();
    }
}
