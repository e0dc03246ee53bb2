package com.dralatec.traceback.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dralatec.traceback.LogUtils;
import com.kochava.base.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kochava (its newer API): hands Kochava's attribution on, with Kochava's device id, once Kochava
 * has retrieved one.
 */
public final class KochavaAttributionFetcher implements ContextInitializer {
    static final String EVENT = "kochava";

    static KochavaAttributionFetcher create() {
        return new KochavaAttributionFetcher();
    }

    @Override
    public final void initialize(Context context, AdRecord record) {
        new Handler(Looper.getMainLooper()).post(new ProcessRunnable(this, record));
    }

    /** Called by the field getter for each object a search lists; nothing is counted here. */
    static void onFieldListed(KochavaAttributionFetcher tracker) {
    }

    static void deliverAttribution(KochavaAttributionFetcher tracker, AdRecord record) {
        String attribution = Tracker.getAttribution();
        if (TextUtils.isEmpty(attribution)) {
            return;
        }
        try {
            record.onRecord(EVENT, JsonUtils.toMap(new JSONObject(attribution)), Tracker.getDeviceId());
        } catch (JSONException e) {
            LogUtils.LogError("AttributionTracker", "Kochava's attribution is not JSON", e);
        }
    }
}
