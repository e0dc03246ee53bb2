/*
 * A Tracker's constructor loads or creates the device id and queues an INITIAL task; resume and
 * pause queue SESSION tasks, all on one shared worker thread. Each task builds a JSON body under
 * LOCK from the preferences, collects the chosen points in parallel on the collectors pool,
 * appends the body to the queue stored in the preferences, and then posts the queue from its head.
 * Sent once-points are recorded so later builds skip them, and ReferralCapture clears the
 * conversion ones when the referrer changes.
 */
package com.kochava.android.tracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * The tracker. It keeps this install's Kochava device id, and posts the install event once and a
 * session event on each resume and pause as JSON to Kochava's server, each with the data points
 * its event names. An event waits in the preferences until the server has taken it; the next try
 * sends the waiting events in order.
 */
public class Tracker {

    /** The keys of the tracker's config. */
    public static final class ConfigKey {
        /** The app's Kochava id. */
        public static final String APP_ID = "kochava_app_id";
        /** The server's host (and port); Kochava's own when absent. */
        public static final String HOST = "kochava_host";
    }

    /** Guards the referrer and the sent points, which ReferralCapture also edits. */
    static final Object LOCK = new Object();
    /** One thread builds and sends the events of every tracker, so the queue has one writer. */
    static final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Cached pool: each point of a build gets its own thread, so slow reads overlap.
     */
    static final ExecutorService collectors = Executors.newCachedThreadPool();
    static final String PATH = "/track/json";
    /** Metres: a balanced-power fix. */
    static final int LOCATION_ACCURACY = 50;
    /**
     * Seconds a location request may take. build waits two more seconds per point, 5 s in all,
     * which also covers the 4 s wait in getLocationSub.
     */
    static final int LOCATION_TIMEOUT_SEC = 3;

    /**
     * Static, so getDeviceId shows the id of the last tracker built; the stored value keeps it the
     * same across trackers and restarts.
     */
    private static String deviceId = "";

    final Context context;
    final SharedPreferences prefs;
    final String appId;
    final String host;
    final DataPoints dataPoints;

    public Tracker(Context context, HashMap<String, Object> config) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences(Constants.PREFS, Context.MODE_PRIVATE);
        appId = Utils.asString(config.get(ConfigKey.APP_ID), "");
        host = Utils.asString(config.get(ConfigKey.HOST));
        dataPoints = new DataPoints(this.context);
        String id = Utils.asString(Utils.getPreference(prefs, Constants.PREF_DEVICE_ID));
        if (id == null) {
            // "KA" followed by a UUID without dashes, 34 characters in all, stored so every later
            // launch reuses it.
            id = "KA" + UUID.randomUUID().toString().replace("-", "");
            Utils.putPreference(prefs, Constants.PREF_DEVICE_ID, id);
        }
        deviceId = id;
        // Every launch tries INITIAL. The task queues the install only once but still sends
        // whatever is waiting.
        worker.execute(new Track(Constants.Event.INITIAL, "launch"));
    }

    /** The app comes to the foreground. */
    public void resume() {
        worker.execute(new Track(Constants.Event.SESSION, "resume"));
    }

    /** The app goes to the background. */
    public void pause() {
        worker.execute(new Track(Constants.Event.SESSION, "pause"));
    }

    /** This install's Kochava device id; empty until a tracker is created. */
    public static String getDeviceId() {
        return deviceId;
    }

    /** Queues an event (the install only once), then sends what waits. */
    final class Track implements Runnable {
        final Constants.Event event;
        final String state;

        Track(Constants.Event event, String state) {
            this.event = event;
            this.state = state;
        }

        @Override
        public void run() {
            try {
                // Non-INITIAL events are always queued; INITIAL only until the install flag is
                // set.
                if (event != Constants.Event.INITIAL || Utils.getPreference(prefs, Constants.PREF_INSTALL_QUEUED) == null) {
                    queue(event, build(event, state));
                }
                // Sending follows every task, so waiting events are retried on each launch, resume
                // and pause.
                send();
            } catch (Exception e) {
                // When build fails, nothing is queued and the task only logs.
                Utils.logFlaggedWarning("Tracker", "track", " Failed. Cause: ", e);
            }
        }
    }

    JSONObject build(Constants.Event event, String state) throws JSONException {
        // Carries the tracker's own values to DataPoints: the state, the location settings and,
        // once a referrer is stored, the conversion type and data.
        Bundle values = new Bundle();
        values.putString(Constants.DataPoint.STATE.key, state);
        values.putInt(DataPoints.LOCATION_ACCURACY, LOCATION_ACCURACY);
        values.putInt(DataPoints.LOCATION_TIMEOUT, LOCATION_TIMEOUT_SEC);
        Constants.DataPoint[] points;
        synchronized (LOCK) {
            JSONObject referrer = Utils.asJsonObject(Utils.getPreference(prefs, Constants.PREF_REFERRER));
            if (referrer != null) {
                values.putString(Constants.DataPoint.CONVERSION_TYPE.key, "gplay");
                values.putString(Constants.DataPoint.CONVERSION_DATA.key, referrer.toString());
            }
            // once-points already taken by the server, or waiting in the queue, are not collected again
            JSONArray queue = queue();
            List<Constants.DataPoint> waiting = new ArrayList<>();
            for (int i = 0; i < queue.length(); i++) {
                waiting.addAll(oncePoints(queue.getJSONObject(i).getJSONObject("data"), referrer));
            }
            List<Constants.DataPoint> sent = oncePoints(Utils.asJsonArray(Utils.getPreference(prefs, Constants.PREF_SENT)));
            points = Utils.getUniquePoints(event, sent.toArray(new Constants.DataPoint[0]),
                    waiting.toArray(new Constants.DataPoint[0]), allowedPoints());
        }
        // Collection runs after the lock is released, so ReferralCapture does not wait on slow
        // reads.
        List<Future<Object>> futures = new ArrayList<>();
        for (Constants.DataPoint point : points) {
            futures.add(collectors.submit(new DataPointCallable(dataPoints, point, values)));
        }
        JSONObject data = new JSONObject();
        for (int i = 0; i < points.length; i++) {
            try {
                // A point that throws or takes more than 5 s is logged and left out. A null value
                // is also left out, so a missing point is simply an absent key.
                Object value = futures.get(i).get(LOCATION_TIMEOUT_SEC + 2, TimeUnit.SECONDS);
                if (value != null) {
                    data.put(points[i].key, value);
                }
            } catch (Exception e) {
                Utils.logFlaggedWarning("Tracker", "build", " Skipped " + points[i].key + ". Cause: ", e);
            }
        }
        // Body: action, app id, device id and the data object of collected values.
        return new JSONObject().put("action", event.action).put("kochava_app_id", appId)
                .put("kochava_device_id", deviceId).put("data", data);
    }

    /** The whitelist: the points whose permission the app holds. */
    Constants.DataPoint[] allowedPoints() {
        List<Constants.DataPoint> allowed = new ArrayList<>();
        for (Constants.DataPoint point : Constants.DataPoint.values()) {
            if (point.permission != null
                    && context.checkCallingOrSelfPermission(point.permission) == PackageManager.PERMISSION_GRANTED) {
                allowed.add(point);
            }
        }
        return allowed.toArray(new Constants.DataPoint[allowed.size()]);
    }

    /** The once-points an event's data holds; its conversion points only while they carry the referrer. */
    static List<Constants.DataPoint> oncePoints(JSONObject data, JSONObject referrer) {
        List<Constants.DataPoint> once = oncePoints(data.names());
        // Conversion points count as taken only if this data's conversion_data matches the current
        // referrer, so after a referrer change the older ones no longer block collecting the new
        // one.
        if (!Utils.jsonValuesEqual(data.opt(Constants.DataPoint.CONVERSION_DATA.key), referrer)) {
            once.removeAll(Constants.DataPoint.fromString("conversion", true));
        }
        return once;
    }

    static List<Constants.DataPoint> oncePoints(JSONArray keys) {
        List<Constants.DataPoint> once = new ArrayList<>();
        Constants.DataPoint[] points = Utils.toDataPoints(keys, false);
        for (int i = 0; points != null && i < points.length; i++) {
            if (points[i].once) {
                once.add(points[i]);
            }
        }
        return once;
    }

    JSONArray queue() {
        JSONArray queue = Utils.asJsonArray(Utils.getPreference(prefs, Constants.PREF_QUEUE));
        // An absent queue reads as empty.
        return queue != null ? queue : new JSONArray();
    }

    void queue(Constants.Event event, JSONObject body) {
        // Appends at the end, keeping the events oldest first.
        Utils.putPreference(prefs, Constants.PREF_QUEUE, queue().put(body));
        if (event == Constants.Event.INITIAL) {
            Utils.putPreference(prefs, Constants.PREF_INSTALL_QUEUED, true);
        }
    }

    /** Posts the waiting events in order; the first the server does not take stops the round. */
    void send() throws JSONException {
        JSONArray queue = queue();
        // Counts the events the server took; they are always a prefix of the queue.
        int taken = 0;
        for (; taken < queue.length(); taken++) {
            JSONObject body = queue.getJSONObject(taken);
            try {
                JSONObject answer = Utils.postJsonObject(context, Utils.buildUrl(host, PATH, true), body.toString());
                // The server must answer success "1"; anything else keeps this event and all the
                // events after it.
                if (!"1".equals(answer.optString("success"))) {
                    break;
                }
            } catch (Exception e) {
                Utils.logFlaggedWarning("Tracker", "send", " Failed, kept for the next try. Cause: ", e);
                break;
            }
            // Each taken event's once-points join the sent list right away, so a later failure in
            // this round cannot make them be collected again.
            synchronized (LOCK) {
                JSONArray sent = Utils.asJsonArray(Utils.getPreference(prefs, Constants.PREF_SENT));
                sent = sent != null ? sent : new JSONArray();
                JSONObject referrer = Utils.asJsonObject(Utils.getPreference(prefs, Constants.PREF_REFERRER));
                // Conversion points are recorded only if the event's conversion data still matches
                // the stored referrer, so a referrer that arrived in the meantime still goes out.
                for (Constants.DataPoint point : oncePoints(body.getJSONObject("data"), referrer)) {
                    // Recomputed for each point, so a key is added at most once.
                    if (!oncePoints(sent).contains(point)) {
                        sent.put(point.key);
                    }
                }
                Utils.putPreference(prefs, Constants.PREF_SENT, sent);
            }
        }
        // Rewrites the queue with what was not taken: of 4 waiting with 2 taken, the last 2 stay,
        // in order.
        JSONArray left = new JSONArray();
        for (int i = taken; i < queue.length(); i++) {
            left.put(queue.get(i));
        }
        Utils.putPreference(prefs, Constants.PREF_QUEUE, left);
    }
}
