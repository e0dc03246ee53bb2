/*
 * Adapts the listener's untyped ad callbacks into AdEventHolder dispatches. Each callback casts
 * its view argument to WebView and its host to View, picks an event constant from the dispatcher,
 * and passes it along with the event name fixed at construction and the JSON data. Click and
 * WebChromeClient callbacks also carry an extra object, so they use the extras variant of the
 * dispatch.
 */
package com.dralatec.traceback.internal;

import android.view.View;
import android.webkit.WebView;

import com.dralatec.traceback.IWindowViewAdListener;

import org.json.JSONObject;

final class AdEventForwarder implements IWindowViewAdListener {

        /**
         * Stamped onto every event this forwarder sends, so one instance serves a single named
         * source.
         */
        private String eventName;
        private AdEventHolder dispatcher;

        AdEventForwarder(AdEventHolder dispatcher, String eventName) {
            this.dispatcher = dispatcher;
            this.eventName = eventName;
        }

        @Override
        public final void onAdClicked(JSONObject d, Object v, Object extra, Object host) {
            // The casts throw ClassCastException if v is not a WebView or host is not a View; null
            // passes through.
            AdEventHolder.dispatchViewEventWithExtras(dispatcher, dispatcher.EVENT_INTG_AD_CLICKED, eventName, d, (WebView) v, extra, (View) host);
        }

        @Override
        public final void onAdClickedFromJs(JSONObject d, Object v, Object extra, Object host) {
            // A click reported from JavaScript sends the same EVENT_INTG_AD_CLICKED as a native
            // click, so receivers cannot tell the two apart.
            AdEventHolder.dispatchViewEventWithExtras(dispatcher, dispatcher.EVENT_INTG_AD_CLICKED, eventName, d, (WebView) v, extra, (View) host);
        }

        @Override
        public final void onAdClosed(JSONObject d, Object v, Object host) {
            AdEventHolder.dispatchViewEvent(dispatcher, dispatcher.EVENT_INTG_AD_CLOSED, eventName, d, (WebView) v, (View) host);
        }

        @Override
        public final void onAdDisplayed(JSONObject d, Object v, Object host) {
            AdEventHolder.dispatchViewEvent(dispatcher, dispatcher.EVENT_INTG_AD_DISPLAYED, eventName, d, (WebView) v, (View) host);
        }

        @Override
        public final void onAdDisplayedExtra(JSONObject d, Object v, Object host) {
            // Kept apart from onAdDisplayed by its own constant, EVENT_INTG_AD_DISPLAYED_EXTRA.
            AdEventHolder.dispatchViewEvent(dispatcher, dispatcher.EVENT_INTG_AD_DISPLAYED_EXTRA, eventName, d, (WebView) v, (View) host);
        }

        @Override
        public final void onCustomEvent(JSONObject d, Object v, Object host) {
            AdEventHolder.dispatchViewEvent(dispatcher, dispatcher.EVENT_CUSTOM, eventName, d, (WebView) v, (View) host);
        }

        @Override
        public final void onViewAttached(JSONObject d, Object v, Object host) {
            AdEventHolder.dispatchViewEvent(dispatcher, dispatcher.EVENT_INTG_WEBVIEW_ATTACHED, eventName, d, (WebView) v, (View) host);
        }

        @Override
        public final void onWebChromeClientEvent(JSONObject d, Object v, Object extra, Object host) {
            // Only this callback and the two click callbacks pass the extra argument on.
            AdEventHolder.dispatchViewEventWithExtras(dispatcher, dispatcher.EVENT_WEB_CHROME_CLIENT, eventName, d, (WebView) v, extra, (View) host);
        }
    }
