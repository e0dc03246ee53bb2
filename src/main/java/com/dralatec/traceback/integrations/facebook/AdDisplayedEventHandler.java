/*
 * Forwards each local event's JSON payload to the owner's processDisplayedEvent. The extra
 * parameters passed with the event are ignored.
 */
package com.dralatec.traceback.integrations.facebook;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

final class AdDisplayedEventHandler extends LocalEvent {
	private InterstitialAdIntegration owner;

	AdDisplayedEventHandler(InterstitialAdIntegration owner) {
		this.owner = owner;
	}

	@Override
	public void onEvent(JSONObject payload, Object... parameters) {
		this.owner.processDisplayedEvent(payload);
	}
}
