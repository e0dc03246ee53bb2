/*
 * A single-method callback; AppsFlyerAttributionFetcher calls it once, with its event name, a
 * one-entry map and the same uid as id.
 */
package com.dralatec.traceback.internal;

import java.util.Map;

/**
 * Where an attribution tracker hands what it read from its SDK: the event, the attribution's
 * values and the SDK's own id.
 */
public interface AdRecord {
    void onRecord(String event, Map<String, String> params, String id);
}
