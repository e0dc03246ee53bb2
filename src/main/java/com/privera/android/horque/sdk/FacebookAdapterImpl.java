/*
 * Subclass of FacebookAdapter whose onCreate only forwards to the parent, leaving behavior
 * unchanged.
 */
package com.privera.android.horque.sdk;

import android.os.Bundle;

import com.privera.android.horque.HorqueActivity;

public class FacebookAdapterImpl extends FacebookAdapter
{
	@Override
	public void onCreate(HorqueActivity activity, Bundle savedInstanceState)
	{
		super.onCreate(activity, savedInstanceState);
	}
}
