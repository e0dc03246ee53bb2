/*
 * Handles a Swrve message custom action. It sends SWRVE_AD_DISMISSED first and then
 * SWRVE_CUSTOM_ACTION with the action name, so native code learns the ad closed before it receives
 * the action.
 */
package com.privera.android.horque.sdk;

import android.util.Log;

import com.privera.android.horque.NativeBindings;

class SwrveMessageActionListener implements com.swrve.sdk.messaging.d
{
	final SwrveAdapter adapter;


	SwrveMessageActionListener(SwrveAdapter originator)
	{
		adapter = originator;
	}


	@Override
	public void a(String customActionName)
	{
		Log.d("Horque", "<<< SWRVE >>> onAction ");

		NativeBindings.SendNativeMessage("SWRVE_AD_DISMISSED");

		Log.d("Horque", "<<< SWRVE >>> AndroidSwrve.CustomAction " + customActionName);

		NativeBindings.SendNativeMessage("SWRVE_CUSTOM_ACTION", customActionName);
	}
}
