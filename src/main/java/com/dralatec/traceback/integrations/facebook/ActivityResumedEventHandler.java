/*
 * Passes the activity-resumed event to the interstitial integration so it can look up the click
 * url held by that activity.
 */
package com.dralatec.traceback.integrations.facebook;

import android.app.Activity;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

final class ActivityResumedEventHandler extends LocalEvent {
	private InterstitialAdIntegration owner;

	ActivityResumedEventHandler(InterstitialAdIntegration owner) {
		this.owner = owner;
	}

	@Override
	public void onEvent(JSONObject payload, Object... parameters) {
		// As in the created handler, the Activity comes from index 1 of the extra parameters.
		this.owner.onActivityAvailable(payload, (Activity) this.getParam(1,
				parameters));
	}
}
