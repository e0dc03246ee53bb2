/*
 * Supplies extra event data for one fixed event name by asking the ConnectorManager for its
 * connectors as JSON, and returns null for every other event, so other events get nothing added.
 * eventName must be non-null for the comparison.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.ConnectorEventExpander;

import org.json.JSONObject;

final class EventExpander implements ConnectorEventExpander {

    private ConnectorManager source;

    EventExpander(ConnectorManager source) {
        this.source = source;
    }

    @Override
    public final JSONObject getDataToExpand(String eventName, JSONObject globalData) {
        if (!eventName.equals(decodeString("").intern())) {
            return null;
        }
        return source.connectorsToJson();
    }

    private static long xorKey = -2987646616352964311L;

    /**
     * Each char after the first is XORed with the first char times its position and with the key,
     * and the result is cut to 16 bits.
     */
    private static String decodeString(String s) {
        char[] o = null;
        if (s != null) {
            o = s.toCharArray();
        }
        char first = o[0];
        char[] chunk = new char[o.length - 1];

        for (int i = 1; i < o.length; i++) {
            chunk[i - 1] = (char) (xorKey ^ (o[i] ^ first * i));
        }

        return new String(chunk);
    }
}
