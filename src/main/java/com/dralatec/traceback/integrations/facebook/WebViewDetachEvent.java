package com.dralatec.traceback.integrations.facebook;

import android.webkit.WebView;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

final class WebViewDetachEvent extends LocalEvent {

    private AdErrorListener owner;

    WebViewDetachEvent(AdErrorListener owner) {

        this.owner = owner;
    }

    @Override
    public void onEvent(JSONObject parameters, Object... otherParams) {

        AdErrorListener.access$6500(owner, parameters, (WebView) getParam(0, otherParams));
    }
}
