/*
 * Events flow from the create* factories, which build an AnalyticsEvent with its parameters, into
 * record(). record() stamps the time, session and user, appends the event to unsent and trims the
 * list to its cap. It then either flushes or saves. flush() posts unsent in slices and drops each
 * slice only after a 2xx answer, then saves what is left to SharedPreferences under "unsent",
 * which the constructor reads back. setServerUrl must come before the first post, because post
 * builds its URL from the static serverUrl.
 */
package com.privera.libhhganalytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The analytics client: makes events, stamps them with the session and user when recorded, and
 * posts them as JSON to the analytics backend ("events" under the server URL). What could not be
 * sent is kept, also across starts, and goes with the next try. Calls block while sending, so the
 * caller keeps the client on a thread of its own.
 */
public class AnalyticsClient {
    private static final String TAG = "libhhganalytics";
    // The slots of configure(); -1 there keeps the default
    private static final int CONNECT_TIMEOUT_MS = 0;
    private static final int READ_TIMEOUT_MS = 1;
    private static final int MAX_UNSENT = 2;
    private static final int BATCH_SIZE = 3;
    private static final int MAX_PER_REQUEST = 4;
    /**
     * Defaults in slot order. With no configure call, settings[MAX_UNSENT] is 1000 and
     * settings[BATCH_SIZE] is 10, so the tenth waiting event triggers a send, and
     * settings[MAX_PER_REQUEST] allows at most 100 events per request.
     */
    private static final int[] DEFAULTS = { 15000, 15000, 1000, 10, 100 };

    /**
     * Shared by all clients and read on every post, so a change applies to each client's next
     * request. While it is unset, building the URL throws inside post's try, which logs and
     * returns false, so the events stay kept.
     */
    private static String serverUrl;

    private final String appId;
    private final String apiKey;
    private final SharedPreferences store;
    /**
     * Cloned, so configure changes only this client's copy and the shared DEFAULTS stay intact.
     */
    private final int[] settings = DEFAULTS.clone();
    /**
     * Oldest first. Both record's trimming from index 0 and flush's slices from the front rely on
     * this order.
     */
    private final List<JSONObject> unsent = new ArrayList<>();
    /**
     * One object is reused in every request body. setDeviceInfo fills it, and a null argument
     * leaves that key out, following put's rule.
     */
    private final JSONObject device = new JSONObject();
    private String userId;
    private String sessionId;
    private long sessionStart;

    /** The backend's address, for every client; the app sets it before making one. */
    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public AnalyticsClient(String appId, String apiKey, Context context) {
        this.appId = appId;
        this.apiKey = apiKey;
        store = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        try {
            // When nothing is stored, the default empty array gives an empty list. If one stored
            // element is unreadable, the events read before it stay in unsent and the rest are
            // dropped. The MAX_UNSENT cap is applied only at the next record.
            JSONArray kept = new JSONArray(store.getString("unsent", "[]"));
            for (int i = 0; i < kept.length(); i++) {
                unsent.add(kept.getJSONObject(i));
            }
        } catch (JSONException e) {
            Log.w(TAG, "kept events unreadable, dropped: " + e.getMessage());
        }
    }

    /**
     * Settings by slot: connect timeout (ms), read timeout (ms), events kept unsent at most (the
     * oldest go first), events gathered before a send, events per request at most.
     */
    public void configure(int[] values) {
        // Copies up to the shorter of the two arrays, skipping -1. For example, {-1, 5000} sets
        // only the read timeout to 5000, and values past the fifth are ignored. A lowered cap
        // trims unsent only at the next record.
        for (int i = 0; i < values.length && i < settings.length; i++) {
            if (values[i] != -1) {
                settings[i] = values[i];
            }
        }
    }

    public void setDeviceInfo(String deviceId, String model, String osVersion, String platform, String adId, boolean limitAdTracking) {
        AnalyticsEvent.put(device, "deviceId", deviceId);
        AnalyticsEvent.put(device, "model", model);
        AnalyticsEvent.put(device, "osVersion", osVersion);
        AnalyticsEvent.put(device, "platform", platform);
        AnalyticsEvent.put(device, "adId", adId);
        AnalyticsEvent.put(device, "limitAdTracking", limitAdTracking);
    }

    /** Starts a session, unless one is open. */
    public void startSession() {
        // sessionId is set before the sessionStart event is recorded, so that event already
        // carries the new id.
        if (sessionId == null) {
            sessionId = UUID.randomUUID().toString();
            sessionStart = System.currentTimeMillis();
            record(new AnalyticsEvent(this, "sessionStart"));
        }
    }

    /** Ends the open session and sends what is waiting. */
    public void endSession() {
        if (sessionId != null) {
            AnalyticsEvent event = new AnalyticsEvent(this, "sessionEnd");
            // Integer division truncates: a session started at 10,000 ms and ended at 75,500 ms
            // gives 65,500 / 1000 = 65 seconds.
            event.addIntParameter("lengthSeconds", (int) ((System.currentTimeMillis() - sessionStart) / 1000));
            // Recorded before sessionId is cleared, so the end event still carries the session's
            // id. flush() then sends even when fewer than BATCH_SIZE events wait.
            record(event);
            sessionId = null;
            flush();
        }
    }

    /** Events recorded from now on carry this user id. */
    public UserIdentity identifyUser(String userId) {
        // Only events recorded after this call carry the id. The returned identity's own event is
        // not recorded until its send().
        this.userId = userId;
        return new UserIdentity(this, userId);
    }

    public AnalyticsEvent createMissionStartEvent(String missionName) {
        return event("missionStart", "missionName", missionName);
    }

    public AnalyticsEvent createMissionEndEvent(String missionName) {
        return event("missionEnd", "missionName", missionName);
    }

    public AnalyticsEvent createFtueStepEvent(String step) {
        return event("ftueStep", "step", step);
    }

    public AnalyticsEvent createTutorialCompleteEvent(String step) {
        return event("tutorialComplete", "step", step);
    }

    public AnalyticsEvent createIapPurchaseEvent(String productId, int quantity) {
        return event("iapPurchase", "productId", productId, "quantity", quantity);
    }

    public AnalyticsEvent createTapjoyRewardEvent(String offerType, int tokens) {
        return event("tapjoyReward", "offerType", offerType, "tokens", tokens);
    }

    public AnalyticsEvent createSupersonicRewardEvent(String offerType, int tokens) {
        return event("supersonicReward", "offerType", offerType, "tokens", tokens);
    }

    public AnalyticsEvent createUserLevelUpEvent(int level, int elapsedSeconds) {
        return event("userLevelUp", "level", level, "elapsedSeconds", elapsedSeconds);
    }

    public AnalyticsEvent createCampaignProgressionEvent(String level, int elapsedSeconds) {
        return event("campaignProgression", "level", level, "elapsedSeconds", elapsedSeconds);
    }

    public AnalyticsEvent createUiViewEvent(String path) {
        return event("uiView", "path", path);
    }

    public AnalyticsEvent createUiClickEvent(String path, String objectId) {
        return event("uiClick", "path", path, "objectId", objectId);
    }

    public AnalyticsEvent createAdvertisementRewardEvent(String rewardType, String sponsor) {
        return event("advertisementReward", "rewardType", rewardType, "sponsor", sponsor);
    }

    public AnalyticsEvent createPurchaseEvent(String currencyType) {
        return event("purchase", "currencyType", currencyType);
    }

    public AnalyticsEvent createProgressionEvent(String elapsedSeconds, String status, int difficulty, int level, int score) {
        // elapsedSeconds is a String here, so it goes out as a JSON string, while level,
        // difficulty and score go out as numbers.
        return event("progression", "elapsedSeconds", elapsedSeconds, "status", status, "difficulty", difficulty, "level", level, "score", score);
    }

    public AnalyticsEvent createCollectEarningsEvent(String trigger) {
        return event("collectEarnings", "trigger", trigger);
    }

    public AnalyticsEvent createEvent(String designPath, String retentionLevel) {
        return event("event", "designPath", designPath, "retentionLevel", retentionLevel);
    }

    /**
     * Reads the arguments as key, value pairs. The i + 1 < length test drops a trailing unpaired
     * key, so ("a", 1, "b") puts only "a". Every key must be a String, or the cast throws
     * ClassCastException.
     */
    private AnalyticsEvent event(String type, Object... keysAndValues) {
        AnalyticsEvent event = new AnalyticsEvent(this, type);
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            AnalyticsEvent.put(event.parameters, (String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return event;
    }

    void record(AnalyticsEvent event) {
        // Stamped when recorded, not when created. Outside a session sessionId is null, so put
        // leaves that key out, and userId is handled the same way.
        AnalyticsEvent.put(event.json, "time", System.currentTimeMillis());
        AnalyticsEvent.put(event.json, "sessionId", sessionId);
        AnalyticsEvent.put(event.json, "userId", userId);
        unsent.add(event.json);
        // Past the cap, the oldest events are dropped one by one. If the cap is below the batch
        // size (for example, cap 5 and batch 10), the size never reaches the batch, so record only
        // saves. Sends then come only from endSession or UserIdentity.send.
        while (unsent.size() > settings[MAX_UNSENT]) {
            unsent.remove(0);
        }
        if (unsent.size() >= settings[BATCH_SIZE]) {
            flush();
        } else {
            save();
        }
    }

    /** Sends what is waiting, a request at a time; what fails is kept for the next try. */
    void flush() {
        while (!unsent.isEmpty()) {
            // subList is a view of unsent, so clearing a sent batch removes those events from
            // unsent itself. For example, 250 events with a limit of 100 are posted as 100, 100
            // and 50. After a failed post, the loop stops and the batch stays at the front.
            List<JSONObject> batch = unsent.subList(0, Math.min(unsent.size(), settings[MAX_PER_REQUEST]));
            if (!post(batch)) {
                break;
            }
            batch.clear();
        }
        // Saves after the loop, so the stored list matches what is still waiting; it is empty
        // after a full success.
        save();
    }

    private boolean post(List<JSONObject> events) {
        JSONObject body = new JSONObject();
        AnalyticsEvent.put(body, "appId", appId);
        AnalyticsEvent.put(body, "apiKey", apiKey);
        AnalyticsEvent.put(body, "device", device);
        AnalyticsEvent.put(body, "events", new JSONArray(events));
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(new URL(serverUrl), "events").openConnection();
            connection.setConnectTimeout(settings[CONNECT_TIMEOUT_MS]);
            connection.setReadTimeout(settings[READ_TIMEOUT_MS]);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            connection.disconnect();
            // Any code from 200 to 299 counts as sent. Any other code, or an exception such as a
            // timeout, returns false and leaves the events for the next try.
            if (code / 100 == 2) {
                return true;
            }
            Log.w(TAG, "backend answered " + code + "; " + unsent.size() + " events kept for the next try");
        } catch (Exception e) {
            Log.w(TAG, "not sent (" + e + "); " + unsent.size() + " events kept for the next try");
        }
        return false;
    }

    private void save() {
        // commit() writes synchronously, so each record and flush blocks until the list is on
        // disk.
        store.edit().putString("unsent", new JSONArray(unsent).toString()).commit();
    }
}
