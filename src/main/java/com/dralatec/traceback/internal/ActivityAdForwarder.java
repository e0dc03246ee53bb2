/*
 * Adapts the listener callbacks, whose view and activity arrive as plain Objects, into calls on
 * AdEventHolder's static dispatch methods. Each callback casts its view argument to WebView and
 * its activity argument to Activity. It then passes them on with one event constant and the
 * eventName given at construction. Callbacks that carry a param use dispatchViewEventWithExtras
 * and the rest use dispatchViewEvent. Because the casts are unchecked, an argument of another type
 * raises ClassCastException before anything is dispatched.
 */
package com.dralatec.traceback.internal;

import android.app.Activity;
import android.webkit.WebView;

import com.dralatec.traceback.IActivityAdListener;

import org.json.JSONObject;

/**
 * Forwards {@link IActivityAdListener} callbacks to {@link AdEventHolder}.
 */
final class ActivityAdForwarder implements IActivityAdListener {
    /**
     * Passed unchanged with every dispatched event, so all events from one forwarder carry the
     * same name.
     */
    private String eventName;
    /**
     * Supplies the event constants and is handed to the static dispatch methods as their target.
     */
    private AdEventHolder owner;

    ActivityAdForwarder(AdEventHolder owner, String eventName) {
        this.owner = owner;
        this.eventName = eventName;
    }

    @Override
    public final void onAdClicked(JSONObject role, Object view_, Object param, Object activity_) {
        WebView view = (WebView) view_;
        Activity activity = (Activity) activity_;
        AdEventHolder.dispatchViewEventWithExtras(owner, owner.EVENT_INTG_AD_CLICKED, eventName, role, view, param, activity);
    }

    @Override
    public final void onAdClickedFromJs(JSONObject role, Object view_, Object param, Object activity_) {
        WebView view = (WebView) view_;
        Activity activity = (Activity) activity_;
        // A click reported from JavaScript is dispatched under the same clicked event as an
        // ordinary click, so receivers cannot tell the two apart by the event constant.
        AdEventHolder.dispatchViewEventWithExtras(owner, owner.EVENT_INTG_AD_CLICKED, eventName, role, view, param, activity);
    }

    @Override
    public final void onAdClosed(JSONObject role, Object view_, Object activity_) {
        WebView view = (WebView) view_;
        Activity activity = (Activity) activity_;
        AdEventHolder.dispatchViewEvent(owner, owner.EVENT_INTG_AD_CLOSED, eventName, role, view, activity);
    }

    @Override
    public final void onAdDisplayed(JSONObject role, Object view_, Object activity_) {
        WebView view = (WebView) view_;
        Activity activity = (Activity) activity_;
        AdEventHolder.dispatchViewEvent(owner, owner.EVENT_INTG_AD_DISPLAYED, eventName, role, view, activity);
    }

    @Override
    public final void onAdDisplayedExtra(JSONObject role, Object view_, Object activity_) {
        WebView view = (WebView) view_;
        Activity activity = (Activity) activity_;
        AdEventHolder.dispatchViewEvent(owner, owner.EVENT_INTG_AD_DISPLAYED_EXTRA, eventName, role, view, activity);
    }

    @Override
    public final void onCustomEvent(JSONObject role, Object view_, Object activity_) {
        WebView view = (WebView) view_;
        Activity activity = (Activity) activity_;
        AdEventHolder.dispatchViewEvent(owner, owner.EVENT_CUSTOM, eventName, role, view, activity);
    }

    @Override
    public final void onViewAttached(JSONObject role, Object view_, Object activity_) {
        WebView view = (WebView) view_;
        Activity activity = (Activity) activity_;
        AdEventHolder.dispatchViewEvent(owner, owner.EVENT_INTG_WEBVIEW_ATTACHED, eventName, role, view, activity);
    }

    @Override
    public final void onWebChromeClientEvent(JSONObject role, Object view_, Object param, Object activity_) {
        WebView view = (WebView) view_;
        Activity activity = (Activity) activity_;
        // The param argument is passed through untouched as the extra value.
        AdEventHolder.dispatchViewEventWithExtras(owner, owner.EVENT_WEB_CHROME_CLIENT, eventName, role, view, param, activity);
    }
}
