/*
 * Each ad event callback first adds a serialized form of the ad and a timestamp to the event's
 * JSON object. It then writes a debug log entry naming the concrete class and the event. Finally
 * it hands the same data, view and type to the delegate set through setDelegate, or, while no
 * delegate is set, to a NoOpAdListener built around this instance. Subclasses supply only
 * serialize, which turns the type argument into the value stored for the serialized ad. The JSON
 * object is changed in place, so the receiving listener sees the added fields.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.IAdListener;
import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds the required fields to each ad event, logs the event and forwards it
 * to the delegate listener, or to a default listener when no delegate is set.
 */
public abstract class DelegatingAdListener<K, T> implements IAdListener<K, T> {
    // Encoded character table used by decode()
    private static char[] encodedChars = {};
    private static long xorKey = -4563500375317347612L;
    /**
     * Used only while delegate is null; it receives this instance when the listener is
     * constructed.
     */
    private IAdListener<K, T> defaultListener = new NoOpAdListener(this);
    /**
     * Null until setDelegate is called; setting it back to null restores routing to
     * defaultListener.
     */
    private IAdListener<K, T> delegate;

    public final void setDelegate(IAdListener<K, T> listener) {
        delegate = listener;
    }

    @Override
    public void onAdDisplayed(JSONObject data, K view, T type) {
        // Fields are added before logging so that both the log entry and the forwarded data
        // include them.
        putRequiredFields(data, type);
        logEvent(decode(0, 13, '\0').intern(), data);
        (delegate != null ? delegate : defaultListener).onAdDisplayed(data, view, type);
    }

    @Override
    public void onCustomEvent(JSONObject data, K view, T type) {
        putRequiredFields(data, type);
        logEvent(decode(95, 13, '\0').intern(), data);
        (delegate != null ? delegate : defaultListener).onCustomEvent(data, view, type);
    }

    @Override
    public void onAdDisplayedExtra(JSONObject data, K view, T type) {
        putRequiredFields(data, type);
        logEvent(decode(13, 19, '\0').intern(), data);
        (delegate == null ? defaultListener : delegate).onAdDisplayedExtra(data, view, type);
    }

    @Override
    public void onViewAttached(JSONObject data, K view, T type) {
        putRequiredFields(data, type);
        logEvent(decode(71, 14, '\uee90').intern(), data);
        (delegate != null ? delegate : defaultListener).onViewAttached(data, view, type);
    }

    @Override
    public void onAdClosed(JSONObject data, K view, T type) {
        putRequiredFields(data, type);
        logEvent(decode(62, 9, '\ufead').intern(), data);
        (delegate != null ? delegate : defaultListener).onAdClosed(data, view, type);
    }

    @Override
    public void onWebChromeClientEvent(JSONObject data, K view, Object extra, T type) {
        putRequiredFields(data, type);
        logEvent(decode(85, 10, '\ub111').intern(), data);
        (delegate != null ? delegate : defaultListener).onWebChromeClientEvent(data, view, extra, type);
    }

    @Override
    public void onAdClicked(JSONObject data, K view, Object extra, T type) {
        putRequiredFields(data, type);
        logEvent(decode(43, 19, '\ufa2c').intern(), data);
        (delegate != null ? delegate : defaultListener).onAdClicked(data, view, extra, type);
    }

    @Override
    public void onAdClickedFromJs(JSONObject data, K view, Object extra, T type) {
        putRequiredFields(data, type);
        logEvent(decode(32, 11, '\0').intern(), data);
        (delegate != null ? delegate : defaultListener).onAdClickedFromJs(data, view, extra, type);
    }

    /**
     * Adds each field only when its key is absent, so values the caller already set are kept and
     * repeated calls on the same object overwrite nothing. A JSONException is logged and
     * swallowed; the object is still returned, and forwarding goes on with whatever fields were
     * set.
     */
    private JSONObject putRequiredFields(JSONObject data, T type) {
        try {
            if (!data.has(JsonKeys.SERIALIZED_AD)) {
                data.put(JsonKeys.SERIALIZED_AD, serialize(type));
            }
            if (!data.has(JsonKeys.TIMESTAMP)) {
                data.put(JsonKeys.TIMESTAMP, DeviceInfo.getCalendarTimeMillis());
            }
        } catch (JSONException e) {
            LogUtils.LogError(decode(108, 21, '\0').intern(), decode(132, 25, '\0').intern(), e);
        }
        return data;
    }

    private void logEvent(String event, JSONObject data) {
        // The message joins the runtime class name with the event name, so each subclass shows up
        // under its own name.
        LogUtils.LogDebug(decode(108, 21, '\0').intern(), getClass().getName() + decode(129, 3, '\0').intern() + event, data);
    }

    /**
     * Called only when the serialized ad field is missing from the event data.
     */
    protected abstract String serialize(T type);

    // Decodes a string of the given length from the encoded character table
    private static String decode(int offset, int length, char key) {
        char[] array = new char[length];
        for (int i = 0; i < length; i++) {
            // Each char is the table entry XORed with the position times xorKey, cut to a char by
            // the cast, and with key; offset plus length must stay within encodedChars.
            array[i] = (char) (encodedChars[offset + i] ^ i * xorKey ^ key);
        }
        return new String(array);
    }
}
