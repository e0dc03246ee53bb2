package com.dralatec.traceback.internal;

import android.view.View;
import android.webkit.WebView;

import com.dralatec.traceback.IWindowViewAdListener;

import org.json.JSONObject;

final class AdEventForwarder implements IWindowViewAdListener {

        private String fk;
        private AdEventHolder disp;

        AdEventForwarder(AdEventHolder disp, String fk) {
            this.disp = disp;
            this.fk = fk;
        }

        @Override
        public final void onAdClicked(JSONObject d, Object v, Object extra, Object host) {
            AdEventHolder.dispatchViewEventWithExtras(disp, disp.EVENT_INTG_AD_CLICKED, fk, d, (WebView) v, extra, (View) host);
        }

        @Override
        public final void onAdClickedFromJs(JSONObject d, Object v, Object extra, Object host) {
            AdEventHolder.dispatchViewEventWithExtras(disp, disp.EVENT_INTG_AD_CLICKED, fk, d, (WebView) v, extra, (View) host);
        }

        @Override
        public final void onAdClosed(JSONObject d, Object v, Object host) {
            AdEventHolder.dispatchViewEvent(disp, disp.EVENT_INTG_AD_CLOSED, fk, d, (WebView) v, (View) host);
        }

        @Override
        public final void onAdDisplayed(JSONObject d, Object v, Object host) {
            AdEventHolder.dispatchViewEvent(disp, disp.EVENT_INTG_AD_DISPLAYED, fk, d, (WebView) v, (View) host);
        }

        @Override
        public final void onAdDisplayedExtra(JSONObject d, Object v, Object host) {
            AdEventHolder.dispatchViewEvent(disp, disp.EVENT_INTG_AD_DISPLAYED_EXTRA, fk, d, (WebView) v, (View) host);
        }

        @Override
        public final void onCustomEvent(JSONObject d, Object v, Object host) {
            AdEventHolder.dispatchViewEvent(disp, disp.EVENT_CUSTOM, fk, d, (WebView) v, (View) host);
        }

        @Override
        public final void onViewAttached(JSONObject d, Object v, Object host) {
            AdEventHolder.dispatchViewEvent(disp, disp.EVENT_INTG_WEBVIEW_ATTACHED, fk, d, (WebView) v, (View) host);
        }

        @Override
        public final void onWebChromeClientEvent(JSONObject d, Object v, Object extra, Object host) {
            AdEventHolder.dispatchViewEventWithExtras(disp, disp.EVENT_WEB_CHROME_CLIENT, fk, d, (WebView) v, extra, (View) host);
        }
    }
