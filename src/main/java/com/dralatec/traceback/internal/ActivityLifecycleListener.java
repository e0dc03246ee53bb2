package com.dralatec.traceback.internal;

import android.app.Activity;

final class ActivityLifecycleListener extends ActivityLifecycleAdapter {
	private ConnectorEventHandler owner;

	ActivityLifecycleListener(ConnectorEventHandler owner) {
		this.owner = owner;
	}

	@Override
	public final void onActivityPaused(Activity activity) {
		ConnectorEventHandler handler = this.owner;
		handler.sendEvent(handler.EVENT_ACT_PAUSED, ConnectorEventHandler.describeActivity(handler, activity));
	}

	@Override
	public final void onActivityResumed(Activity activity) {
		ConnectorEventHandler handler = this.owner;
		handler.sendEvent(handler.EVENT_ACT_RESUMED, ConnectorEventHandler.describeActivity(handler, activity));
	}
}
