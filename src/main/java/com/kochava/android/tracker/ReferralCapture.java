/*
 * onReceive parses the broadcast's referrer query string into a JSON object, then compares it with
 * the stored one under Tracker.LOCK. A new referrer is stored and the conversion points are
 * removed from the sent list, so the tracker's next build collects them again.
 */
package com.kochava.android.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.List;

/**
 * Captures the install referrer (Play's INSTALL_REFERRER broadcast): its parameters are kept for
 * the tracker, whose next event takes them to the server as the conversion data. The same referrer
 * again (in any order) changes nothing; a different one goes out again.
 */
public class ReferralCapture extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        // A broadcast without a referrer extra changes nothing.
        if (referrer == null) {
            return;
        }
        try {
            JSONObject parameters = new JSONObject();
            for (String pair : referrer.split("&")) {
                // Each pair is split once on '=', so a value may itself contain '='. For
                // "a=1&b=x%20y&c", a maps to "1", b to "x y" and c to "".
                String[] parts = pair.split("=", 2);
                // Pairs with an empty name, as from "&&" or "=x", are dropped; a repeated name
                // keeps its last value.
                if (!parts[0].isEmpty()) {
                    parameters.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
                }
            }
            SharedPreferences prefs = context.getSharedPreferences(Constants.PREFS, Context.MODE_PRIVATE);
            // Tracker holds the same lock while it reads the referrer and the sent list, so build
            // and send see both either before or after this update.
            synchronized (Tracker.LOCK) {
                if (Utils.jsonObjectsEqual(parameters, Utils.asJsonObject(Utils.getPreference(prefs, Constants.PREF_REFERRER)))) {
                    return;
                }
                Utils.putPreference(prefs, Constants.PREF_REFERRER, parameters);
                // the conversion points count as not sent, so the next event takes the new referrer
                List<Constants.DataPoint> conversion = Constants.DataPoint.fromString("conversion", true);
                JSONArray sent = new JSONArray();
                Constants.DataPoint[] points = Utils.toDataPoints(Utils.asJsonArray(Utils.getPreference(prefs, Constants.PREF_SENT)), false);
                for (int i = 0; points != null && i < points.length; i++) {
                    if (!conversion.contains(points[i])) {
                        sent.put(points[i].key);
                    }
                }
                Utils.putPreference(prefs, Constants.PREF_SENT, sent);
            }
        } catch (Exception e) {
            Utils.logFlaggedWarning("ReferralCapture", "onReceive", " Failed. Cause: ", e);
        }
    }
}
