package com.privera.android.horque.sdk;

import com.privera.android.horque.HorqueActivity;

/**
 * Overrides onCreate, log and setKey only to call the parent versions, so it behaves exactly like
 * CrashlyticsAdapter.
 */
public class CrashlyticsAdapterImpl extends CrashlyticsAdapter{

	@Override
	public void onCreate(HorqueActivity activity) {
		super.onCreate(activity);
	}

	@Override
	public void log(int level, String tag, String text) {
		super.log(level, tag, text);
	}

	@Override
	public void setKey(String keyName, String value) {
		super.setKey(keyName, value);
	}
}
