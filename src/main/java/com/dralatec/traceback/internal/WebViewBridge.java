/*
 * Translates WebView callbacks into events on an AdWebViewTracker. onPageMessage splits a message
 * at its first '?' into a command and a JSON payload, then routes it by matching the command
 * against decoded names. onPageFlag reports a click unless a non-empty prefix list rejects the
 * URL. onPageLoad triggers layout handling, and onPageUrl wraps the URL in a nested JSON object.
 * Fixed strings are rebuilt by decodeString from a char table and a key.
 */
package com.dralatec.traceback.internal;

import android.webkit.WebView;

import com.dralatec.traceback.LogUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forwards {@link WebView} events to the {@link AdWebViewTracker}.
 */
final class WebViewBridge implements WebViewListener {
    private AdWebViewTracker listener;

    WebViewBridge(AdWebViewTracker listener) {
        this.listener = listener;
    }

    /**
     * Fills in the URL, a click type and the view's original URL, and adds the flag only when
     * fromQuery is true. A JSONException is logged and the partly filled object is still sent, so
     * the tracker is notified even when a put fails.
     */
    private void notifyClicked(WebView view, String url, boolean fromQuery) {
        JSONObject data = new JSONObject();
        try {
            data.put(JsonKeys.URL, url);
            data.put(JsonKeys.CLICK_TYPE, decodeString(3, (char) 14062, 54).intern());
            data.put(JsonKeys.ORIGINAL_URL, view.getOriginalUrl());
            if (fromQuery) {
                data.put(JsonKeys.CLICK_FLAG, true);
            }
        } catch (JSONException e) {
            LogUtils.LogError(decodeString(23, (char) 0, 57).intern(), decodeString(27, (char) 11677, 80).intern() + e
                    .getLocalizedMessage());
        }

        listener.onAdClicked(data, view, listener.serialize(view), listener.createTracker(view));
    }

    @Override
    public final void onPageMessage(WebView view, String url, String jsonData) {
        // For cmd?{"k":1} the command is cmd and the payload is {"k":1}. A message with no '?'
        // makes this substring call throw StringIndexOutOfBoundsException.
        String addressPart = jsonData.substring(0, jsonData.indexOf('?'));
        String dataPart = jsonData.substring(jsonData.indexOf('?') + 1);

        // Commands are compared in order and the first match wins; an unmatched command is
        // ignored.
        if (addressPart.equals(decodeString(6, (char) 0, 0).intern())) {
            listener.handleLayout(view);
        } else if (addressPart.equals(decodeString(6, (char) 0, 6).intern())) {
            listener.notifyDisplayed(AdWebViewTracker.parseJson(dataPart), view, listener.createTracker(view));
        } else if (addressPart.equals(decodeString(6, (char) 32184, 12).intern())) {
            listener.onAdClickedFromJs(AdWebViewTracker.parseJson(dataPart), view, listener.serialize(view), listener.createTracker(view));
        } else if (addressPart.equals(decodeString(6, (char) 0, 18).intern())) {
            JSONObject evtData = AdWebViewTracker.parseJson(dataPart);
            // The action entry is dropped before the object is passed on as a custom event.
            evtData.remove(JsonKeys.ACTION);
            listener.onCustomEvent(evtData, view, listener.createTracker(view));
        } else if (addressPart.equals(decodeString(6, (char) 36085, 24).intern())) {
            JSONObject data = AdWebViewTracker.parseJson(dataPart);
            // All four fields are read with optString, so a missing key becomes an empty string
            // rather than an error.
            ErrorReporter.logMessage(data.optString(decodeString(6, (char) 12939, 30).intern()),
                    data.optString(decodeString(6, (char) 29934, 36).intern()),
                    data.optString(decodeString(6, (char) 0, 42).intern()),
                    data.optString(decodeString(6, (char) 0, 48).intern()));
        }
    }

    @Override
    public final void onPageFlag(WebView view, String url, boolean ran) {
        // Nothing is reported while the tracker is inactive.
        if (!listener.active) return;
        // A null or empty whitelist reports every URL. A non-empty one reports only URLs with a
        // matching prefix, and only once even if several prefixes match.
        if (listener.whitelist == null) {
            notifyClicked(view, url, ran);
        } else if (!listener.whitelist.isEmpty()) {
            // Only report URLs that start with one of the configured prefixes.
            Iterator iterator = listener.whitelist.iterator();
            while (iterator.hasNext()) {
                if (url.startsWith((String) iterator.next())) {
                    notifyClicked(view, url, ran);
                    return;
                }
            }
        } else {
            notifyClicked(view, url, ran);
        }
    }

    @Override
    public final void onPageLoad(WebView view) {
        listener.handleLayout(view);
    }

    @Override
    public final void onPageUrl(WebView view, String url) {
        try {
            // The URL and event type go into an inner object, which is nested under the
            // chrome-event key before it is sent.
            JSONObject propsJson = new JSONObject();
            propsJson.put(JsonKeys.PAGE_URL, url);
            propsJson.put(JsonKeys.EVENT_TYPE, JsonKeys.URL_EVENT);

            JSONObject data = new JSONObject();
            data.put(JsonKeys.CHROME_EVENT, propsJson);

            listener.onWebChromeClientEvent(data, view, this, listener.createTracker(view));
        } catch (Exception e) {
            ErrorReporter.logError(decodeString(23, (char) 0, 57).intern(),
                    decodeString(29, (char) 0, 107).intern(), e, false);
        }
    }

    private static long keyMask = -4797379194671508132L;
    private static char[] chars = {};

    /**
     * Decodes {@code start} characters of {@link #chars} beginning at {@code pool}.
     */
    private static String decodeString(int start, char caller, int pool) {
        // Here start is the output length, not an index. Each character is the table entry at pool
        // + i, XORed with the low 16 bits of i times keyMask and with caller. Calls share one
        // table through different pool offsets, such as the six-character names at 0, 6, 12 and
        // onward.
        char[] where = new char[start];

        for (int i = 0; i < start; i++) {
            where[i] = (char) (chars[pool + i] ^ i * keyMask ^ caller);
        }

        return new String(where);
    }
}
