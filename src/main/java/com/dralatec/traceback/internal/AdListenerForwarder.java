/*
 * Relays every ad event to two listeners. It first calls the primary listener directly on the
 * caller's thread, then wraps the same arguments in a task that AdEventHolder runs on its
 * connector thread for the fallback listener. Each method casts the untyped view argument to
 * WebView and the host argument to Activity before either call, so a wrong type throws
 * ClassCastException and neither listener hears that event. The fallback task is only created
 * after the primary call returns, so the fallback never sees an event before the primary does.
 */
package com.dralatec.traceback.internal;

import android.app.Activity;
import android.webkit.WebView;

import com.dralatec.traceback.IActivityAdListener;

import org.json.JSONObject;

final class AdListenerForwarder implements IActivityAdListener {
    /**
     * Supplies the connector thread on which every fallback notification runs.
     */
    private AdEventHolder connector;
    private IActivityAdListener listener;
    /**
     * Receives each event second, always through a task scheduled on the connector thread and
     * never by a direct call from this class.
     */
    private IActivityAdListener fallbackListener;

    AdListenerForwarder(AdEventHolder connector,
                        IActivityAdListener listener,
                        IActivityAdListener fallbackListener) {
        this.connector = connector;
        this.listener = listener;
        this.fallbackListener = fallbackListener;
    }

    @Override
    public final void onAdClicked(JSONObject jsonObject, Object object, Object o1, Object object2) {
        WebView webView = (WebView) object;
        Activity activity = (Activity) object2;
        this.listener.onAdClicked(jsonObject, webView, o1, activity);
        // Scheduled only after the primary listener returns, so if that listener throws, the
        // fallback never receives this click.
        this.connector.runOnConnectorThread(new AdClickedRunnable(this.fallbackListener, jsonObject, webView, o1, activity));
    }

    @Override
    public final void onAdClickedFromJs(JSONObject jsonObject, Object object, Object o1, Object object2) {
        WebView webView = (WebView) object;
        Activity activity = (Activity) object2;
        this.listener.onAdClickedFromJs(jsonObject, webView, o1, activity);
        // The JavaScript click path schedules AdClickRunnable, a different task type from the
        // AdClickedRunnable used by onAdClicked.
        this.connector.runOnConnectorThread(new AdClickRunnable(this.fallbackListener, jsonObject, webView, o1, activity));
    }

    @Override
    public final void onAdClosed(JSONObject jsonObject, Object object, Object object2) {
        WebView webView = (WebView) object;
        Activity activity = (Activity) object2;
        this.listener.onAdClosed(jsonObject, webView, activity);
        this.connector.runOnConnectorThread(new AdClosedRunnable(this.fallbackListener, jsonObject, webView, activity));
    }

    @Override
    public final void onAdDisplayed(JSONObject jsonObject, Object object, Object object2) {
        WebView webView = (WebView) object;
        Activity activity = (Activity) object2;
        this.listener.onAdDisplayed(jsonObject, webView, activity);
        this.connector.runOnConnectorThread(new AdDisplayedTask(this.fallbackListener, jsonObject, webView, activity));
    }

    @Override
    public final void onAdDisplayedExtra(JSONObject jsonObject, Object object, Object object2) {
        WebView webView = (WebView) object;
        Activity activity = (Activity) object2;
        this.listener.onAdDisplayedExtra(jsonObject, webView, activity);
        this.connector.runOnConnectorThread(new AdDisplayedExtraTask(this.fallbackListener, jsonObject, webView, activity));
    }

    @Override
    public final void onCustomEvent(JSONObject jsonObject, Object object, Object object2) {
        WebView webView = (WebView) object;
        Activity activity = (Activity) object2;
        this.listener.onCustomEvent(jsonObject, webView, activity);
        this.connector.runOnConnectorThread(new CustomEventTask(this.fallbackListener, jsonObject, webView, activity));
    }

    @Override
    public final void onViewAttached(JSONObject jsonObject, Object object, Object object2) {
        WebView webView = (WebView) object;
        Activity activity = (Activity) object2;
        this.listener.onViewAttached(jsonObject, webView, activity);
        this.connector.runOnConnectorThread(new ViewAttachedTask(this.fallbackListener, jsonObject, webView, activity));
    }

    @Override
    public final void onWebChromeClientEvent(JSONObject jsonObject, Object object, Object object2,
                                       Object object3) {
        WebView webView = (WebView) object;
        // Unlike the three-argument events, the host Activity arrives as the fourth argument here,
        // and the third argument passes through to both listeners uncast.
        Activity activity = (Activity) object3;
        this.listener.onWebChromeClientEvent(jsonObject, webView, object2, activity);
        this.connector.runOnConnectorThread(new WebChromeClientEventTask(this.fallbackListener, jsonObject, webView, object2, activity));
    }
}
