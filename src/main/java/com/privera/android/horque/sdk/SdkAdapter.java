/*
 * Holds one callback manager for the whole process, and handleActivityResult passes activity
 * results into it. A result the manager does not claim is only logged. init and onDestroy set and
 * clear the activity reference.
 */
package com.privera.android.horque.sdk;

import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.privera.android.horque.HorqueSKUActivity;

/**
 * Receives the activity results that the billing helper does not claim and hands them to
 * Facebook's callbacks (FacebookAdapter registers its login callback there).
 */
public class SdkAdapter
{
	/**
	 * Static, so FacebookAdapter registers on the same manager that handleActivityResult forwards
	 * to.
	 */
	public static final CallbackManager facebookCallbacks = CallbackManager.Factory.create();

	private HorqueSKUActivity activity = null;

	public void init(HorqueSKUActivity activity)
	{
		this.activity = activity;
	}

	public void onDestroy()
	{
		activity = null;
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent intent)
	{
		if (!facebookCallbacks.onActivityResult(requestCode, resultCode, intent))
		{
			Log.d("Horque", "Activity result " + requestCode + " not claimed: " + resultCode);
		}
	}
}
