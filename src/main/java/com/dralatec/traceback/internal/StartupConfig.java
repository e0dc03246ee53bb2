/*
 * Returns a new, empty, mutable list on every call, so callers never share one instance.
 */
package com.dralatec.traceback.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * The connectors left out when the SDK starts: none until the backend's settings say otherwise.
 */
final class StartupConfig {

    static List<String> get() {
        return new ArrayList<>();
    }
}
