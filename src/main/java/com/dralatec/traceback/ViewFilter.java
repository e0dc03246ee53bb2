package com.dralatec.traceback;

/**
 * Handed along with a view ad handler by a connector; the SDK calls nothing on it.
 */
public interface ViewFilter {
}
