/*
 * Subclass of SwrveAdapter whose onCreate only calls the parent's, so it behaves the same.
 */
package com.privera.android.horque.sdk;

import android.os.Bundle;

import com.privera.android.horque.HorqueActivity;

public class SwrveAdapterVariant extends SwrveAdapter{

	@Override
	public void onCreate(HorqueActivity activity, Bundle savedInstanceState) {
		super.onCreate(activity, savedInstanceState);
	}
}
