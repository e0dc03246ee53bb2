/*
 * Declares the one getter through which connectors read their configuration string.
 */
package com.dralatec.traceback.internal;

/**
 * A configuration handed to the connectors.
 */
public interface Snapshot {

    String getConfig();
}
