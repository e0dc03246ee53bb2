/*
 * Callback the agent's config and script getters call with a key and a newly fetched value.
 */
package com.dralatec.traceback;

/**
 * Receives a value fetched from the SDK backend (a config or a script).
 */
public interface OnValueReceivedListener {

    void onValueReceived(String key, String value);
}
