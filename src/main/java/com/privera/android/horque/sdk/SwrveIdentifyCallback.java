/*
 * Receives the result of the identify call made in SwrveAdapter.init and only logs it: the status
 * and id on success, and the error message on failure.
 */
package com.privera.android.horque.sdk;

import android.util.Log;

import com.swrve.sdk.W;

class SwrveIdentifyCallback implements W
{
	final SwrveAdapter adapter;


	SwrveIdentifyCallback(SwrveAdapter originator)
	{
		adapter = originator;
	}


	@Override
	public void a(String status, String swrveId)
	{
		Log.d("Horque", "<<< SWRVE >>> AndroidSwrve.identify onSuccess : " + status + " - " + swrveId);
	}

	@Override
	public void a(int statusCode, String errorMsg)
	{
		Log.d("Horque", "<<< SWRVE >>> AndroidSwrve.identify onError : " + errorMsg);
	}
}
