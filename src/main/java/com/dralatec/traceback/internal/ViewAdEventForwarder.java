/*
 * Forwards every ad-view callback to the AdEventHolder it was built with, tagging each with one
 * event constant and the name given at construction. Callbacks with two objects go through
 * dispatchViewEvent, and those with an extra third object go through dispatchViewEventWithExtras,
 * which gets that extra uncast. The view and activity arrive as Object and are cast here, so any
 * other type fails with a ClassCastException before dispatch.
 */
package com.dralatec.traceback.internal;

import android.app.Activity;
import android.view.View;

import com.dralatec.traceback.IViewAdListener;

import org.json.JSONObject;

final class ViewAdEventForwarder implements IViewAdListener {
    private AdEventHolder dispatcher;
    private String eventName;

    ViewAdEventForwarder(AdEventHolder handler, String name) {
        dispatcher = handler;
        eventName = name;
    }

    @Override
    public final void onViewAttached(JSONObject jsonObject, Object v, Object act) {
        AdEventHolder.dispatchViewEvent(dispatcher, dispatcher.EVENT_INTG_WEBVIEW_ATTACHED, eventName, jsonObject, (View) v, (Activity) act);
    }

    @Override
    public final void onAdDisplayed(JSONObject jsonObject, Object v, Object act) {
        AdEventHolder.dispatchViewEvent(dispatcher, dispatcher.EVENT_INTG_AD_DISPLAYED, eventName, jsonObject, (View) v, (Activity) act);
    }

    @Override
    public final void onAdDisplayedExtra(JSONObject jsonObject, Object v, Object act) {
        AdEventHolder.dispatchViewEvent(dispatcher, dispatcher.EVENT_INTG_AD_DISPLAYED_EXTRA, eventName, jsonObject, (View) v, (Activity) act);
    }

    @Override
    public final void onWebChromeClientEvent(JSONObject jsonObject, Object v, Object str, Object act) {
        AdEventHolder.dispatchViewEventWithExtras(dispatcher, dispatcher.EVENT_WEB_CHROME_CLIENT, eventName, jsonObject, (View) v, str, (Activity) act);
    }

    @Override
    public final void onAdClicked(JSONObject jsonObject, Object v, Object str, Object act) {
        AdEventHolder.dispatchViewEventWithExtras(dispatcher, dispatcher.EVENT_INTG_AD_CLICKED, eventName, jsonObject, (View) v, str, (Activity) act);
    }

    /**
     * Clicks reported by the page's script use the same constant as ordinary clicks, so receivers
     * cannot tell the two apart by event.
     */
    @Override
    public final void onAdClickedFromJs(JSONObject jsonObject, Object v, Object str, Object act) {
        AdEventHolder.dispatchViewEventWithExtras(dispatcher, dispatcher.EVENT_INTG_AD_CLICKED, eventName, jsonObject, (View) v, str, (Activity) act);
    }

    @Override
    public final void onAdClosed(JSONObject jsonObject, Object v, Object act) {
        AdEventHolder.dispatchViewEvent(dispatcher, dispatcher.EVENT_INTG_AD_CLOSED, eventName, jsonObject, (View) v, (Activity) act);
    }

    @Override
    public final void onCustomEvent(JSONObject jsonObject, Object v, Object act) {
        AdEventHolder.dispatchViewEvent(dispatcher, dispatcher.EVENT_CUSTOM, eventName, jsonObject, (View) v, (Activity) act);
    }
}
