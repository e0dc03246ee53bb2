/*
 * Hands the activity-created event to the interstitial integration, which then looks for the ad
 * object held by that activity.
 */
package com.dralatec.traceback.integrations.facebook;

import android.app.Activity;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

final class ActivityCreatedEventHandler extends LocalEvent {

    private InterstitialAdIntegration owner;

    ActivityCreatedEventHandler(InterstitialAdIntegration owner) {

        this.owner = owner;
    }

    @Override
    public void onEvent(JSONObject parameters, Object... otherParams) {

        // The Activity is the second extra parameter (index 1); a non-null value of another type
        // there throws ClassCastException at this cast.
        InterstitialAdIntegration.onAdActivityCreated(owner, parameters, (Activity) getParam(1, otherParams));
    }
}
