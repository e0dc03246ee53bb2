/*
 * Hook a connector registers to add extra fields, chosen from the event name and the shared global
 * data, to each outgoing event.
 */
package com.dralatec.traceback;

import org.json.JSONObject;

/**
 * Adds data to an event before it is sent; null adds nothing.
 */
public interface ConnectorEventExpander {

    JSONObject getDataToExpand(String eventName, JSONObject globalData);
}
