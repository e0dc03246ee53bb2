/*
 * Turns ad lifecycle callbacks into named events: each handler fills in derived fields on the
 * caller's JSONObject and passes it to expandData, which posts it to the handler for dispatch. The
 * per-ad-key maps are shared across handlers: requests and shows raise a retry count, results
 * count non-duplicate displays, and recordDisplay resets these counters and records when a key was
 * last shown. Elapsed time is measured from sessionStartTime, which recordDisplay moves forward
 * for ad types other than banner, native, native HTML and external. Advertiser identifiers are
 * kept in a TimedStore so each one can be marked as new or already seen. Event names and log texts
 * come from decode over a character table that the static initializer builds before any handler
 * can run.
 */
package com.dralatec.traceback.internal;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.dralatec.traceback.AdListener;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.LogUtils;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives ad lifecycle events, enriches their data and dispatches them.
 */
public class AdTracker extends EventDispatcher {

    // Obfuscated string table and its key, filled by initStringTable()
    private static char[] stringTable;
    /**
     * XOR key that decode combines with each character's index; it is set once, together with
     * stringTable, during class initialization.
     */
    private static long stringKey;

    static {
        // Runs once when the class loads, so every later decode call reads a filled table.
        initStringTable();
    }

    /**
     * Time of the last periodic check.
     */
    private long lastCheckTime;
    /**
     * 10 s, which is 10000 ms; refreshIfDue reloads the advertiser store at most once per this
     * interval.
     */
    private final static long checkIntervalMs = TimeUnit.SECONDS.toMillis(10);

    /**
     * Thread on which expandData's EventRunnables run; every event except the delayed ready event
     * goes through it.
     */
    private Handler handler;
    /**
     * Start time of the current ad session.
     */
    private long sessionStartTime = System.currentTimeMillis();

    /**
     * Advertiser identifiers that have already been seen. resolveAdvertiser checks and adds
     * entries, and refreshIfDue reloads the store periodically.
     */
    private TimedStore advertiserStore;

    /**
     * Timestamp of the most recent close, or 0 before any close. handleAdClose compares against it
     * to skip recording a display within 2 s of the last close.
     */
    private long lastClosedTime = 0L;

    // Time each ad key was last recorded as displayed
    private Map<String, Long> lastShownTimes = new HashMap<>();
    /**
     * Non-duplicate results per ad key, counted by handleAdResult and reset to 0 by recordDisplay.
     */
    private Map<String, Integer> displayCounts = new HashMap<>();
    /**
     * Per ad key, the StateSnapshot start time of the last handled result. Two results with the
     * same value count as a duplicate; recordDisplay resets it to 0.
     */
    private Map<String, Long> lastRequestTimes = new HashMap<>();
    /**
     * Per ad key retry counter. handleAdRequest raises it only while the closed flag is not set,
     * handleAdShow always raises it, and recordDisplay resets it to 0 for non-banner-like types.
     */
    private Map<String, Integer> requestCounts = new HashMap<>();
    /**
     * Per ad key flag, set by handleAdShow and cleared by recordDisplay. While it is true, further
     * requests no longer raise requestCounts.
     */
    private Map<String, Boolean> closedFlags = new HashMap<>();
    /**
     * Optional callback told about displays and closes; it may be null.
     */
    private AdListener adListener;

    /**
     * Registers a ForegroundWatcher holding this tracker with the shared ActivityTracker, so the
     * tracker takes part in foreground changes from construction on.
     */
    public AdTracker(Context ctx, Handler handler, AdRequester adRequester,
                     SettingsStore configStore) {
        super(adRequester, configStore);
        this.handler = handler;
        advertiserStore = new TimedStore(ctx);
        ActivityTracker.getInstance().addListener(new ForegroundWatcher(this));
    }

    /**
     * Restarts the reference point for ELAPSED_TIME from the current wall clock.
     */
    public final void resetStartTime() {
        sessionStartTime = System.currentTimeMillis();
    }

    public final void handleAdFetched(JSONObject customData) {
        expandData(decode(47, '\0', 11).intern(), customData);
    }

    public final void handleAdPrepared(JSONObject customData) {
        expandData(decode(720, '\0', 13).intern(), customData);
    }

    public final void handleAdLoadError(JSONObject customData) {
        expandData(decode(684, '\u30aa', 10).intern(), customData);
    }

    /**
     * Elapsed time and advertiser id are added before expandData because expandData posts the same
     * object for dispatch.
     */
    public final void handleAdCached(JSONObject customData) {
        setElapsedTime(customData);

        putAdvertiserId(customData);

        expandData(decode(35, '\0', 12).intern(), customData);

    }

    /**
     * Does not call expandData directly. It shifts TIMESTAMP 5 ms later, then posts an
     * EventReportTask 5 ms later on a new Handler. That Handler is bound to the calling thread's
     * Looper, so this method must run on a thread that has one.
     */
    public final void handleAdReady(JSONObject customData) {
        setElapsedTime(customData);

        putAdvertiserId(customData);

        if (customData.has(JsonKeys.TIMESTAMP)) {
            try {
                // Only an existing timestamp is shifted; an event without TIMESTAMP is passed on
                // unchanged.
                customData.put(JsonKeys.TIMESTAMP, customData.optLong(JsonKeys.TIMESTAMP) + 5L);
            } catch (JSONException e) {
                LogUtils.LogError(decode(69, '\0', 20).intern(),
                        decode(733, '\u13e8', 23).intern(), e);
            }
        }

        new Handler().postDelayed(new EventReportTask(this, customData), 5L);
    }

    /**
     * Counts repeated requests for one ad key until it is shown. For example, a first request
     * stores 1 and adds no count field, while a second stores 2 and putRequestCount writes 2 into
     * the event. A missing AD_KEY is counted under the empty string.
     */
    public final void handleAdRequest(JSONObject customData) {
        String adId = customData.optString(JsonKeys.AD_KEY, "");

        // After handleAdShow sets the flag, requests for that key stop raising the counter until
        // recordDisplay clears the flag again.
        if (closedFlags.get(adId) == null || !closedFlags.get(adId)) {
            int attemptCount = (requestCounts.get(adId) != null) ? requestCounts.get(adId) : 0;
            requestCounts.put(adId, attemptCount + 1);
        }

        int retryNum = (requestCounts.get(adId) != null) ? requestCounts.get(adId) : 0;
        if (retryNum > 1) {
            putRequestCount(customData);
        }

        setElapsedTime(customData);

        putAdvertiserId(customData);

        expandData(decode(570, '\0', 15).intern(), customData);

    }

    public final void handleAdStatus(JSONObject customData) {
        expandData(decode(641, '\0', 10).intern(), customData);
    }

    /**
     * Reads the retry count without raising it, and attaches it only once more than one attempt
     * has been counted.
     */
    public final void handleAdTimeout(JSONObject customData) {
        String adId = customData.optString(JsonKeys.AD_KEY, "");

        Integer nAttemptCount = requestCounts.get(adId);
        int attemptCount = (nAttemptCount != null) ? nAttemptCount : 0;
        if (attemptCount > 1) {
            putRequestCount(customData);
        }

        setElapsedTime(customData);

        expandData(decode(557, '\0', 13).intern(), customData);
    }

    public final void handleAdCancel(JSONObject customData) {
        setElapsedTime(customData);

        expandData(decode(585, '\ue779', 11).intern(), customData);
    }

    public final void handleAdFail(JSONObject customData) {
        expandData(decode(662, '\0', 11).intern(), customData);
    }

    /**
     * Runs resolveAdvertiser first, so the dispatched event carries the new-advertiser or
     * already-seen marker.
     */
    public final void handleAdLeave(JSONObject customData) {
        resolveAdvertiser(customData);

        try {
            // getInt throws JSONException when AD_TYPE is absent or not numeric. The error is
            // logged, ELAPSED_TIME is left out, and the event is still dispatched.
            Advertising.AdType type = Advertising.AdType.fromInt(customData.getInt(JsonKeys.AD_TYPE));
            if (type != Advertising.AdType.BANNER && type != Advertising.AdType.NATIVE && type != Advertising.AdType.NATIVE_HTML && type != Advertising.AdType.EXTERNAL) {
                if (customData.has(JsonKeys.ELAPSED_TIME)) {
                } else {
                    // Elapsed time is the event's TIMESTAMP, or the current time if there is none,
                    // minus sessionStartTime. For example, 4500 - 1000 gives 3500.
                    customData.put(JsonKeys.ELAPSED_TIME,
                            customData.optLong(JsonKeys.TIMESTAMP,
                                    System.currentTimeMillis()) - sessionStartTime);
                }
            }
        } catch (JSONException e) {
            LogUtils.LogError(decode(69, '\0', 20).intern(), decode(89, '\0', 50).intern());
        }

        expandData(decode(139, '\u9151', 11).intern(), customData);
    }

    public final void handleAdStart(JSONObject customData) {
        expandData(decode(673, '\u4f4b', 11).intern(), customData);
    }

    public final void handleAdDone(JSONObject customData) {
        try {
            Advertising.AdType type = Advertising.AdType.fromInt(customData.getInt(JsonKeys.AD_TYPE));
            boolean bannerAnomaly = false;
            // The flag is true for every type outside banner, native, native HTML and external;
            // only those types get ELAPSED_TIME.
            if (type != Advertising.AdType.BANNER && type != Advertising.AdType.NATIVE && type != Advertising.AdType.NATIVE_HTML && type != Advertising.AdType.EXTERNAL) {
                bannerAnomaly = true;
            }
            if (customData.has(JsonKeys.ELAPSED_TIME)) {
            } else {
                if (bannerAnomaly) {
                    customData.put(JsonKeys.ELAPSED_TIME,
                            customData.optLong(JsonKeys.TIMESTAMP,
                                    System.currentTimeMillis()) - sessionStartTime);
                }
            }
        } catch (JSONException e) {
            LogUtils.LogError(decode(69, '\0', 20).intern(), decode(363, '\0', 48).intern());
        }

        expandData(decode(411, '\u170e', 9).intern(), customData);
    }

    public final void handleAdComplete(JSONObject customData) {
        setElapsedTime(customData);

        expandData(decode(58, '\0', 11).intern(), customData);
    }

    public final void handleAdReward(JSONObject customData) {
        expandData(decode(651, '\0', 11).intern(), customData);
    }

    public final void handleAdError(JSONObject customData) {
        Advertising.AdType type;
        try {
            type = Advertising.AdType.fromInt(customData.getInt(JsonKeys.AD_TYPE));
            boolean bannerAnomaly = false;
            if (type != Advertising.AdType.BANNER && type != Advertising.AdType.NATIVE && type != Advertising.AdType.NATIVE_HTML && type != Advertising.AdType.EXTERNAL) {
                bannerAnomaly = true;
            }
            if (customData.has(JsonKeys.ELAPSED_TIME)) {
            } else {
                if (bannerAnomaly) {
                    customData.put(JsonKeys.ELAPSED_TIME,
                            customData.optLong(JsonKeys.TIMESTAMP,
                                    System.currentTimeMillis()) - sessionStartTime);
                }
            }
        } catch (JSONException e) {
            LogUtils.LogError(decode(69, '\0', 20).intern(), decode(302, '\0', 50).intern());
        }

        expandData(decode(352, '\0', 11).intern(), customData);
    }

    /**
     * Adds ELAPSED_TIME unless the event already has it, and only for types other than banner,
     * native, native HTML and external. Missing or malformed AD_TYPE only logs the error.
     */
    private void setElapsedTime(JSONObject customData) {
        if (customData.has(JsonKeys.ELAPSED_TIME)) {
            return;
        }

        try {
            Advertising.AdType type = Advertising.AdType
                    .fromInt(customData.getInt(JsonKeys.AD_TYPE));
            boolean bannerAnomaly = false;

            if (type != Advertising.AdType.BANNER && type != Advertising.AdType.NATIVE && type != Advertising.AdType.NATIVE_HTML && type != Advertising.AdType.EXTERNAL) {
                bannerAnomaly = true;
            }

            if (bannerAnomaly) {
                customData.put(JsonKeys.ELAPSED_TIME, customData.optLong(JsonKeys.TIMESTAMP,
                        System.currentTimeMillis()) - sessionStartTime);
            }
        } catch (JSONException e) {
            LogUtils.LogError(decode(69, '\0', 20).intern(),
                    decode(793, '\u6b97', 13).intern() + JsonKeys.ELAPSED_TIME
                            + decode(806, '\uf2ef', 10).intern() + e.getLocalizedMessage());
        }
    }

    /**
     * Writes the current requestCounts value for the event's AD_KEY under a key taken from the
     * string table, or 0 when the key has no count.
     */
    private void putRequestCount(JSONObject customData) {
        int attemptCount = 0;

        String adId = customData.optString(JsonKeys.AD_KEY, "");
        try {
            String countKey = decode(756, '\u6147', 7).intern();
            if (requestCounts.get(adId) != null) {
                attemptCount = requestCounts.get(adId);
            }
            customData.put(countKey, attemptCount);
        } catch (JSONException e) {
            LogUtils.LogError(decode(69, '\0', 20).intern(),
                    decode(763, '\0', 30).intern() + e.getLocalizedMessage());
        }

    }

    /**
     * Picks TARGET, or FALLBACK_TARGET when TARGET is empty. It then tries three extractors in
     * order, and the first non-empty result becomes ADVERTISER_ID, typed as package name, Amazon
     * id or domain. An existing ADVERTISER_ID is left alone; if all three extractors return empty,
     * nothing is added.
     */
    private static void putAdvertiserId(JSONObject customData) {
        if (!customData.has(JsonKeys.ADVERTISER_ID)) {
            try {
                String destination;
                if (TextUtils.isEmpty(customData.optString(JsonKeys.TARGET))) {
                    destination = customData.optString(JsonKeys.FALLBACK_TARGET);
                } else {
                    destination = customData.optString(JsonKeys.TARGET);
                }

                String adRootDomain = TracebackUtils.extractIdentifier(destination);
                if (!TextUtils.isEmpty(adRootDomain)) {
                    customData.put(JsonKeys.ADVERTISER_ID, adRootDomain);
                    customData.put(JsonKeys.ADVERTISER_ID_TYPE,
                            Advertising.AdvertiserIdType.PACKAGE_NAME.getValue());

                    // The return makes the earlier extractors win, so a destination that yields an
                    // identifier never reaches the digit or host checks.
                    return;
                }

                String digitId = TracebackUtils.extractFirstGroup(destination);
                if (!TextUtils.isEmpty(digitId)) {
                    customData.put(JsonKeys.ADVERTISER_ID, digitId);
                    customData.put(JsonKeys.ADVERTISER_ID_TYPE,
                            Advertising.AdvertiserIdType.AMAZON_ID.getValue());

                    return;
                }

                String host = TracebackUtils.getHost2(destination);
                if (!TextUtils.isEmpty(host)) {
                    customData.put(JsonKeys.ADVERTISER_ID, host);
                    customData.put(JsonKeys.ADVERTISER_ID_TYPE,
                            Advertising.AdvertiserIdType.DOMAIN.getValue());
                }
            } catch (JSONException e) {
                LogUtils.LogError(decode(69, '\0', 20).intern(), decode(502, '\ud6f8', 33).intern(), e);
            }
        }
    }

    /**
     * Finds an app package: taken from APP_LINK when none is present, otherwise from ADVERTISER_ID
     * when that id is typed as a package name. A package already in advertiserStore gets a true
     * marker under a key from the string table. A new package is stored with the event's timestamp
     * and gets NEW_ADVERTISER set to true.
     */
    private void resolveAdvertiser(JSONObject customData) {
        if (customData.has(JsonKeys.APP_LINK)) {
            if (!customData.has(JsonKeys.APP_PACKAGE)) {
                try {
                    customData.put(JsonKeys.APP_PACKAGE,
                            TracebackUtils
                                    .extractIdentifier(customData.optString(JsonKeys.APP_LINK)));
                } catch (JSONException e) {
                    LogUtils.LogError(decode(69, '\0', 20).intern(),
                            decode(420, '\0', 35).intern() + e.getLocalizedMessage());
                }
            }
        }

        String advertiserId = customData.optString(JsonKeys.APP_PACKAGE);
        if (TextUtils.isEmpty(advertiserId)) {
            if (customData.optInt(JsonKeys.ADVERTISER_ID_TYPE, -1) == Advertising.AdvertiserIdType.PACKAGE_NAME.getValue()) {
                advertiserId = customData.optString(JsonKeys.ADVERTISER_ID);
            }
        }

        if (!TextUtils.isEmpty(advertiserId)) {
            // Returns in both branches, so a known advertiser is never stored again and is never
            // flagged as new.
            if (advertiserStore.getEntries().contains(advertiserId)) {
                try {
                    customData.put(decode(455, '\u6dae', 9).intern(), true);
                } catch (JSONException e) {
                    LogUtils.LogError(decode(69, '\0', 20).intern(),
                            decode(464, '\u3225', 38).intern() + e.getLocalizedMessage());
                    return;
                }
                return;
            }
            // Storing comes before the flag, so a second event for the same package takes the
            // already-seen branch.
            advertiserStore
                    .storeWithExpiry(advertiserId, customData.optLong(JsonKeys.TIMESTAMP, System.currentTimeMillis()), customData);
            try {
                customData.put(JsonKeys.NEW_ADVERTISER, true);
            } catch (JSONException e) {
            }
        }
    }

    public final void handleAdImpression(JSONObject customData) {
        resolveAdvertiser(customData);

        expandData(decode(630, '\u14ac', 11).intern(), customData);

    }

    public final void handleAdClick(JSONObject customData) {

        expandData(decode(617, '\0', 13).intern(), customData);
    }

    /**
     * Marks the key as shown, so handleAdRequest stops counting it, and raises the count by one.
     * For example, after two requests the count is 2; the show makes it 3 and adds 3 to the event.
     */
    public final void handleAdShow(JSONObject customData) {
        String adId = customData.optString(JsonKeys.AD_KEY, "");

        closedFlags.put(adId, true);

        Integer nShowCount = requestCounts.get(adId);
        int showCount = (nShowCount != null) ? nShowCount : 0;
        requestCounts.put(adId, showCount + 1);

        Integer attemptNum = requestCounts.get(adId);
        int attemptCount = (attemptNum != null) ? attemptNum : 0;
        if (attemptCount > 1) {
            putRequestCount(customData);
        }

        setElapsedTime(customData);

        expandData(decode(544, '\uf35a', 13).intern(), customData);
    }

    public final void handleAdHide(JSONObject customData) {
        expandData(decode(608, '\0', 9).intern(), customData);
    }

    public final void handleAdOpen(JSONObject customData) {
        expandData(decode(596, '\uc04c', 12).intern(), customData);
    }

    public final void handleAdExpire(JSONObject customData) {
        expandData(decode(16, '\0', 19).intern(), customData);
    }

    public final void handleAdClose(JSONObject customData) {
        String adKeyId = customData.optString(JsonKeys.AD_KEY, "");
        // External ads are tracked under a suffixed key. This suffix matches the one recordDisplay
        // appends, so both look up the same lastShownTimes entry.
        if (Advertising.AdType.fromInt(customData.optInt(JsonKeys.AD_TYPE)) == Advertising.AdType.EXTERNAL) {
            adKeyId = adKeyId + decode(0, '\0', 4).intern(); // the key recordDisplay keeps it under
        }
        boolean adFinished = customData.optBoolean(JsonKeys.RECORD_DISPLAY);
        // Record a display that was never reported, unless the last close was within 2 s
        if (adFinished) {
            // Records a display only if none was recorded since the last close and this close
            // comes more than 2000 ms after the previous one. For example, a close at 5000 after
            // one at 4000 is within the window and records nothing.
            if (!lastShownTimes.containsKey(adKeyId)
                    && customData.optLong(JsonKeys.TIMESTAMP,
                    System.currentTimeMillis()) - lastClosedTime > 2000L) {
                // A copy is passed because recordDisplay removes fields and may rewrite AD_KEY,
                // and the close event below still needs them.
                recordDisplay(JsonUtils.copy(customData));
            }
        }
        setElapsedTime(customData);

        putAdvertiserId(customData);

        AdListener adListener = this.adListener;
        if (adListener != null) {
            // The listener hears of the close before the close event is queued.
            adListener.adClosed(customData.optString(JsonKeys.AD_UNIT_ID),
                    Advertising.AdType.fromInt(customData.optInt(JsonKeys.AD_TYPE)));
        }
        expandData(decode(535, '\0', 9).intern(), customData);

        // Removing the entry after dispatch lets the next display of this key count as new instead
        // of as a repeat.
        lastShownTimes.remove(adKeyId);
        lastClosedTime = customData.optLong(JsonKeys.TIMESTAMP, System.currentTimeMillis());
    }

    public final void handleAdSkip(JSONObject customData) {
        expandData(decode(694, '\0', 11).intern(), customData);
    }

    public final void handleAdRemove(JSONObject customData) {
        // Drops a field named in the string table, so it is not sent with the remove event.
        customData.remove(decode(217, '\u7560', 9).intern());
        expandData(decode(226, '\ufcc3', 13).intern(), customData);
    }

    public final void handleAdDismiss(JSONObject customData) {
        expandData(decode(705, '\ub214', 15).intern(), customData);
    }

    public final void handleAdFinish(JSONObject customData) {
        boolean adJudged = false;
        try {
            Advertising.AdType type = Advertising.AdType
                    .fromInt(customData.getInt(JsonKeys.AD_TYPE));
            if (type != Advertising.AdType.BANNER && type != Advertising.AdType.NATIVE
                    && type != Advertising.AdType.NATIVE_HTML
                    && type != Advertising.AdType.EXTERNAL) {
                adJudged = true;
            }
            if (customData.has(JsonKeys.ELAPSED_TIME)) {
            } else {
                if (adJudged) {
                    customData.put(JsonKeys.ELAPSED_TIME,
                            customData.optLong(JsonKeys.TIMESTAMP,
                                    System.currentTimeMillis()) - sessionStartTime);
                }
            }
        } catch (JSONException e) {
            LogUtils.LogError(decode(69, '\0', 20).intern(), decode(239, '\0', 51).intern());
        }

        expandData(decode(290, '\u8be7', 12).intern(), customData);
    }

    /**
     * Takes a copy before enrichment, so a recorded display gets the event as it arrived. A result
     * is a duplicate when flagged, or when the StateSnapshot start time equals the one stored for
     * the key. For example, two results under the same start time 7000 are counted once.
     */
    public final void handleAdResult(JSONObject customData) {

        JSONObject eventContent = JsonUtils.copy(customData);
        String adId = customData.optString(JsonKeys.AD_KEY, "");
        boolean duplicate = customData.optBoolean(JsonKeys.DUPLICATE);
        if (!duplicate) {
            Long lastRequest = lastRequestTimes.get(adId);
            long currentDate = StateSnapshot.current().getStartTime();
            if (lastRequest != null && currentDate == lastRequest) {
                duplicate = true;
            }
            // Stored only for non-flagged results; a result flagged as duplicate leaves the
            // previous value in place.
            lastRequestTimes.put(adId, currentDate);
        }
        if (!duplicate) {
            Integer requestCount = displayCounts.get(adId);
            if (requestCount == null) {
                requestCount = 0;
            }
            displayCounts.put(adId, requestCount + 1);
        }
        putAdvertiserId(customData);
        resolveAdvertiser(customData);
        boolean bannerAdStatus = false;
        try {
            Advertising.AdType type = Advertising.AdType.fromInt(customData.getInt(JsonKeys.AD_TYPE));
            if (type != Advertising.AdType.BANNER && type != Advertising.AdType.NATIVE && type != Advertising.AdType.NATIVE_HTML && type != Advertising.AdType.EXTERNAL) {
                bannerAdStatus = true;
            }
            if (customData.has(JsonKeys.ELAPSED_TIME)) {
            } else if (bannerAdStatus) {
                customData.put(JsonKeys.ELAPSED_TIME,
                        customData.optLong(JsonKeys.TIMESTAMP,
                                System.currentTimeMillis()) - sessionStartTime);
            }
            // This lookup is reached only when the count was just stored above, so it is never
            // null. A count of 2 or more is attached to the event.
            if (!duplicate && displayCounts.get(adId) > 1) {
                customData.put(decode(150, '\u095b', 8).intern(),
                        displayCounts.get(adId));
            }
        } catch (JSONException e) {
            LogUtils.LogError(decode(69, '\0', 20).intern(), decode(158, '\0', 49).intern());
        }

        boolean adFinished = customData.optBoolean(JsonKeys.RECORD_DISPLAY);
        if (adFinished) {
            // Only types other than banner, native, native HTML and external record a display
            // here, and only when the key has none yet.
            if (bannerAdStatus && !lastShownTimes.containsKey(adId)) {
                recordDisplay(eventContent);
            }
        }

        if (!duplicate) {
            expandData(decode(207, '\u46ee', 10).intern(), customData);
        } else {
            if (customData.has(JsonKeys.APP_LINK)) {
                // A duplicate is dispatched only when it has APP_LINK, and then under the same
                // event name that handleAdLeave uses.
                expandData(decode(139, '\u9151', 11).intern(), customData);
            }
        }
    }

    /**
     * Records a display and resets the key's counters. A key already shown counts again only when
     * FORCE_DISPLAY is set, or when it is a banner-like type that comes more than 250 ms after the
     * stored time.
     */
    public final void recordDisplay(JSONObject customData) {
        String adKeyId = customData.optString(JsonKeys.AD_KEY, "");

        boolean duplicate = customData.optBoolean(JsonKeys.FORCE_DISPLAY);
        // Removed before dispatch, so the flag is not sent with the display event.
        customData.remove(JsonKeys.FORCE_DISPLAY);

        // Removed so recordDisplay never dispatches an ELAPSED_TIME supplied with its input.
        customData.remove(JsonKeys.ELAPSED_TIME);

        int adType = customData.optInt(JsonKeys.AD_TYPE);
        if (Advertising.AdType.fromInt(adType) == Advertising.AdType.EXTERNAL) {
            adKeyId = adKeyId + decode(0, '\0', 4).intern();
            try {
                // The suffixed key is also written back into the event, so the dispatched AD_KEY
                // matches the tracked key.
                customData.put(JsonKeys.AD_KEY, adKeyId);
            } catch (JSONException e) {
            }
        }

        Long currentTime = TracebackUtils.currentTime();

        // A repeated display only refreshes the stored time
        // (banner-like types only when it follows within 250 ms)
        if (!duplicate && lastShownTimes.containsKey(adKeyId)) {

            Advertising.AdType type = Advertising.AdType.fromInt(adType);
            boolean isImageAd = type == Advertising.AdType.BANNER
                    || type == Advertising.AdType.NATIVE || type == Advertising.AdType.NATIVE_HTML
                    || type == Advertising.AdType.EXTERNAL;

            if (!isImageAd) {
                lastShownTimes.put(adKeyId, currentTime);
                return;
            }
            // For example, stored 1000 and now 1200 only refreshes the time to 1200. Now at 1300
            // instead would pass 300 > 250 and record a full display.
            boolean isSameAdInterval = currentTime - lastShownTimes.get(adKeyId) > 250L;
            if (!isSameAdInterval) {
                lastShownTimes.put(adKeyId, currentTime);
                return;
            }
        }

        // A new display clears result counting, so the next result for this key is not taken as a
        // duplicate of an earlier one.
        displayCounts.put(adKeyId, 0);
        lastRequestTimes.put(adKeyId, 0L);

        Advertising.AdType type = Advertising.AdType.fromInt(adType);
        boolean trackingBuild = type == Advertising.AdType.BANNER
                || type == Advertising.AdType.NATIVE || type == Advertising.AdType.NATIVE_HTML
                || type == Advertising.AdType.EXTERNAL;

        // Other ad types start a new session
        if (!trackingBuild) {
            // The new session starts at the event's timestamp. Later elapsed times for these types
            // are measured from here, and request counting restarts.
            sessionStartTime = customData.optLong(JsonKeys.TIMESTAMP, System.currentTimeMillis());
            requestCounts.put(adKeyId, 0);
            closedFlags.put(adKeyId, false);

        }

        // SKIP_DISPLAY_EVENT suppresses both the listener call and the dispatch, but the shown
        // time is still stored below.
        if (!customData.has(JsonKeys.SKIP_DISPLAY_EVENT)) {
            AdListener adListener = this.adListener;
            if (adListener != null) {
                adListener.adDisplayed(customData.optString(JsonKeys.AD_UNIT_ID),
                        Advertising.AdType.fromInt(adType));
            }
            putAdvertiserId(customData);
            expandData(decode(4, '\u3368', 12).intern(), customData);
        }

        // Stored last, so a recordDisplay reached again from the listener above still finds no
        // entry for this key.
        lastShownTimes.put(adKeyId, currentTime);
    }

    /**
     * Runs the store's pending work at most once per check interval.
     */
    final void refreshIfDue() {

        // lastCheckTime starts at 0, so the first event after construction triggers a load at
        // once.
        if (System.currentTimeMillis() - lastCheckTime > checkIntervalMs) {
            lastCheckTime = System.currentTimeMillis();
            // The store reports to a JsonEventRelay that wraps this tracker.
            advertiserStore.loadAll(new JsonEventRelay(this));
        }

    }

    public final void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Queues an event for dispatch on the handler.
     *
     * @param eventName  Name of the event.
     * @param customData Data accompanying the event.
     */
    public final void expandData(String eventName, JSONObject customData) {
        // Checked on every event, so the store refresh depends on event traffic and never runs on
        // its own timer.
        refreshIfDue();

        String adId = customData.optString(JsonKeys.AD_KEY, "");
        // An empty AD_KEY, which is also what a missing key reads as, is removed rather than sent.
        if (adId.equals("")) {
            customData.remove(JsonKeys.AD_KEY);
        }

        boolean adFinished = customData.optBoolean(JsonKeys.RECORD_DISPLAY, false);
        // RECORD_DISPLAY is only used inside the tracker and is stripped before the event is
        // queued.
        customData.remove(JsonKeys.RECORD_DISPLAY);

        // The same JSONObject the handlers enriched is posted.
        handler.post(new EventRunnable(this, eventName, customData));
    }

    /**
     * Decodes an entry of the obfuscated string table.
     */
    private static String decode(int offset, char key, int length) {
        // Each output character is the table character at offset plus index, XOR index times
        // stringKey, XOR the per-call key, cut to 16 bits. offset + length must stay within the
        // 816-entry table.
        char[] chars = new char[length];
        int index = 0;
        while (index < length) {
            chars[index] = (char) (int) (stringTable[offset + index] ^ index * stringKey ^ key);
            index++;
        }
        return new String(chars);
    }

    static void initStringTable() {
        try {
            // The bytes are read as a big-endian char buffer, two bytes per character, to fill
            // exactly 816 entries.
            char[] table = new char[816];
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(table, 0, 816);
            stringTable = table;
            stringKey = -990834586454739676L;
        } catch (Throwable thrown) {
            // Passes the failure on unchecked. Because this runs in the static initializer,
            // loading the class then fails with ExceptionInInitializerError.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at runtime, so the original throwable, checked or not, is
        // thrown as is and the return type is never produced.
        throw (T) thrown;
    }
}
