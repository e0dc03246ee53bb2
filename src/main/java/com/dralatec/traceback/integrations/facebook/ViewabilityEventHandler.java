package com.dralatec.traceback.integrations.facebook;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

final class ViewabilityEventHandler extends LocalEvent {
	private AdLoadListener owner;

	ViewabilityEventHandler(AdLoadListener owner) {
		this.owner = owner;
	}

	@Override
	public void onEvent(JSONObject payload, Object... parameters) {
		this.owner.processViewableEvent(payload);
	}
}
