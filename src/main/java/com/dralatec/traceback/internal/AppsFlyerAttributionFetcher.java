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
        install.put(UID, getAppsFlyerUid(context));
    }

    static int getAttempts(AppsFlyerAttributionFetcher scheduler) {
        return scheduler.attempts;
    }

    static boolean isDelivered(AppsFlyerAttributionFetcher scheduler) {
        return scheduler.delivered;
    }

    static boolean isRetryEnabled(AppsFlyerAttributionFetcher scheduler) {
        return scheduler.retryEnabled;
    }

    /** One more try. */
    static void countAttempt(AppsFlyerAttributionFetcher scheduler) {
        scheduler.attempts++;
    }

    static String getAppsFlyerUid(Context context) {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
    }

    static void deliverAttribution(AppsFlyerAttributionFetcher scheduler, Context context, String uid, AdRecord record) {
        if (uid == null) {
            throw new IllegalStateException("AppsFlyer has no id yet");
        }
        Map<String, String> params = new HashMap<>();
        params.put(UID, uid);
        scheduler.delivered = true;
        record.onRecord(EVENT, params, uid);
    }
}
