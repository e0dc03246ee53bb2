/*
 * Fetches AppsFlyer's install id and hands it to an AdRecord. initialize posts a RetryStarter to
 * the main looper, and the helper classes drive retries through the static accessors on attempts,
 * delivered and retryEnabled. deliverAttribution throws while the id is missing, and otherwise
 * marks delivery and reports the id.
 */
package com.dralatec.traceback.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * AppsFlyer: hands AppsFlyer's id of the install on once AppsFlyer has one. While AppsFlyer fails,
 * it asks again every 5 seconds, 20 times at most.
 */
public final class AppsFlyerAttributionFetcher implements ContextInitializer {
    static final String EVENT = "appsflyer";
    static final String UID = "appsflyer_id";

    private boolean retryEnabled = true;
    private boolean delivered;
    private int attempts;

    @Override
    public final void initialize(Context context, AdRecord record) {
        new Handler(Looper.getMainLooper()).post(new RetryStarter(this, context, record));
    }

    /** Adds AppsFlyer's id to the install report. */
    static void process(Context context, JSONObject install) throws JSONException {
        // A null id leaves the key out, since JSONObject.put with null removes it.
        install.put(UID, getAppsFlyerUid(context));
    }

    static int getAttempts(AppsFlyerAttributionFetcher fetcher) {
        return fetcher.attempts;
    }

    static boolean isDelivered(AppsFlyerAttributionFetcher fetcher) {
        return fetcher.delivered;
    }

    static boolean isRetryEnabled(AppsFlyerAttributionFetcher fetcher) {
        return fetcher.retryEnabled;
    }

    /** One more try. */
    static void countAttempt(AppsFlyerAttributionFetcher fetcher) {
        fetcher.attempts++;
    }

    static String getAppsFlyerUid(Context context) {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
    }

    static void deliverAttribution(AppsFlyerAttributionFetcher fetcher, Context context, String uid, AdRecord record) {
        if (uid == null) {
            // A missing id surfaces as an exception instead of being delivered.
            throw new IllegalStateException("AppsFlyer has no id yet");
        }
        Map<String, String> params = new HashMap<>();
        params.put(UID, uid);
        // Set before onRecord, so delivery counts even if the callback throws.
        fetcher.delivered = true;
        record.onRecord(EVENT, params, uid);
    }
}
