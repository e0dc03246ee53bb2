package com.dralatec.traceback.integrations.facebook;

import android.app.Activity;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

final class FacebookActivityEventHandler extends LocalEvent {

    private AdLoadListener owner;

    FacebookActivityEventHandler(AdLoadListener owner) {

        this.owner = owner;
    }

    @Override
    public void onEvent(JSONObject parameters, Object... otherParams) {

        AdLoadListener.access$6800(owner, parameters, (Activity) getParam(1, otherParams));
    }
}
