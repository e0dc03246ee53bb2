package com.dralatec.traceback.integrations.facebook;

import android.app.Activity;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

final class FacebookActivityEventHandler extends LocalEvent {

    private InterstitialAdIntegration owner;

    FacebookActivityEventHandler(InterstitialAdIntegration owner) {

        this.owner = owner;
    }

    @Override
    public void onEvent(JSONObject parameters, Object... otherParams) {

        InterstitialAdIntegration.onAdActivityCreated(owner, parameters, (Activity) getParam(1, otherParams));
    }
}
