/*
 * Runnable that hands its stored payload to the owning AdTracker for expansion under a fixed event
 * name when run.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

final class EventReportTask extends SafeRunnable {

    private AdTracker owner;
    private JSONObject payload;

    EventReportTask(AdTracker owner, JSONObject payload) {
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void safeRun() {
        // The payload object is passed on as stored.
        owner.expandData(decodeString("").intern(), payload);
    }

    private static long xorKey = 2325070882814522609L;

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
