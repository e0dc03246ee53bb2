/*
 * Forwards each local event's JSON payload to the owner's processViewableEvent. The extra
 * parameters passed with the event are ignored.
 */
package com.dralatec.traceback.integrations.facebook;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

final class ViewabilityEventHandler extends LocalEvent {
	private InterstitialAdIntegration owner;

	ViewabilityEventHandler(InterstitialAdIntegration owner) {
		this.owner = owner;
	}

	@Override
	public void onEvent(JSONObject payload, Object... parameters) {
		this.owner.processViewableEvent(payload);
	}
}
