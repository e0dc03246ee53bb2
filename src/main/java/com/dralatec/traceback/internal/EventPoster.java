package com.dralatec.traceback.internal;

import com.dralatec.traceback.LogUtils;

import org.json.JSONObject;

/**
 * In debug mode, logs each batch of events the SDK sends.
 */
final class EventPoster implements JsonListener {

    EventPoster(SdkInitializer owner) {
    }

    @Override
    public final void onJson(JSONObject batch) {
        LogUtils.LogDebug("EventPoster", "Sending events", batch);
    }
}
