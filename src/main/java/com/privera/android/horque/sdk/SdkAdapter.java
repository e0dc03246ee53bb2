package com.privera.android.horque.sdk;

import android.content.Intent;
import android.util.Log;

import com.privera.android.horque.HorqueSKUActivity;

/**
 * Receives the activity results that the billing helper does not claim.
 */
public class SdkAdapter
{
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
		Log.d("Horque", "Activity result " + requestCode + " not claimed: " + resultCode);
	}
}
