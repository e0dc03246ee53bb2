/*
 * Handles a local event by passing its JSON parameters and the first extra parameter, cast to
 * WebView, to BannerAdIntegration.onWebViewAttached for the owner it was created with.
 */
package com.dralatec.traceback.integrations.facebook;

import android.webkit.WebView;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

final class WebViewAttachEvent extends LocalEvent {

    private BannerAdIntegration owner;

    WebViewAttachEvent(BannerAdIntegration owner) {

        this.owner = owner;
    }

    @Override
    public void onEvent(JSONObject parameters, Object... otherParams) {

        BannerAdIntegration.onWebViewAttached(owner, parameters, (WebView) getParam(0, otherParams));
    }
}
