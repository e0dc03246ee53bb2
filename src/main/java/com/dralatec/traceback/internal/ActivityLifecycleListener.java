/*
 * Forwards activity pause and resume callbacks to an AdEventHolder as events carrying parameters
 * built for that activity; every other lifecycle callback keeps the adapter's behavior.
 */
package com.dralatec.traceback.internal;

import android.app.Activity;

final class ActivityLifecycleListener extends ActivityLifecycleAdapter {
	private AdEventHolder owner;

	ActivityLifecycleListener(AdEventHolder owner) {
		this.owner = owner;
	}

	@Override
	public final void onActivityPaused(Activity activity) {
		AdEventHolder handler = this.owner;
		handler.sendEvent(handler.EVENT_ACT_PAUSED, AdEventHolder.buildEventParamsFor(handler, activity));
	}

	@Override
	public final void onActivityResumed(Activity activity) {
		AdEventHolder handler = this.owner;
		handler.sendEvent(handler.EVENT_ACT_RESUMED, AdEventHolder.buildEventParamsFor(handler, activity));
	}
}
