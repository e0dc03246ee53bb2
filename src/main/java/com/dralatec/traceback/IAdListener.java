/*
 * Event contract shared by the activity, view, window-view and WebView ad listeners, all of which
 * fix both type parameters to Object. Every callback receives the event's JSON data, the view and
 * its owner.
 */
package com.dralatec.traceback;

import org.json.JSONObject;

/**
 * What an ad handler reports about a matched ad: the view it found (K) and where it was found (T).
 */
public interface IAdListener<K, T> {

    void onViewAttached(JSONObject data, K view, T owner);

    void onAdDisplayed(JSONObject data, K view, T owner);

    void onAdDisplayedExtra(JSONObject data, K view, T owner);

    /**
     * Clicks, clicks reported from JavaScript and WebChromeClient events each carry one extra
     * untyped argument.
     */
    void onAdClicked(JSONObject data, K view, Object extra, T owner);

    void onAdClosed(JSONObject data, K view, T owner);

    void onCustomEvent(JSONObject data, K view, T owner);

    void onAdClickedFromJs(JSONObject data, K view, Object extra, T owner);

    void onWebChromeClientEvent(JSONObject data, K view, Object extra, T owner);
}
