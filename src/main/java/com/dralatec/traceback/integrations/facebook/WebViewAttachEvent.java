package com.dralatec.traceback.integrations.facebook;

import android.webkit.WebView;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

final class WebViewAttachEvent extends LocalEvent {

    private AdErrorListener owner;

    WebViewAttachEvent(AdErrorListener owner) {

        this.owner = owner;
    }

    @Override
    public void onEvent(JSONObject parameters, Object... otherParams) {

        AdErrorListener.access$6400(owner, parameters, (WebView) getParam(0, otherParams));
    }
}
