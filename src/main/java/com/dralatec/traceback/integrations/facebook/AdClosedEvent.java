/*
 * Turns the ad-closed event into a banner close mark for the WebView the event concerns.
 */
package com.dralatec.traceback.integrations.facebook;

import android.webkit.WebView;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

final class AdClosedEvent extends LocalEvent {

    private BannerAdIntegration owner;

    AdClosedEvent(BannerAdIntegration owner) {

        this.owner = owner;
    }

    @Override
    public void onEvent(JSONObject parameters, Object... otherParams) {

        // Here the WebView is the first extra parameter, index 0, unlike the activity handlers,
        // which read index 1.
        BannerAdIntegration.markClosed(owner, parameters, (WebView) getParam(0, otherParams));
    }
}
