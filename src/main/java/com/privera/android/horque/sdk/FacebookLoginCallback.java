/*
 * Turns the Facebook login outcome into a FACEBOOK_LOGGED_IN native message with two flags.
 * Success tells the adapter, clears its pending requests and sends true,false. Cancel sends
 * false,true, and an error is logged and sends false,false.
 */
package com.privera.android.horque.sdk;

import android.util.Log;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.privera.android.horque.NativeBindings;

class FacebookLoginCallback implements FacebookCallback<LoginResult>
{
	final FacebookAdapter adapter;


	FacebookLoginCallback(FacebookAdapter originator)
	{
		adapter = originator;
	}


	@Override
	public void onSuccess(LoginResult loginResult)
	{
		adapter.onLoggedIn();
		// Pending requests are cleared only on success and remain after a cancel or an error.
		adapter.pendingRequests.clear();

		NativeBindings.SendNativeMessage("FACEBOOK_LOGGED_IN", true, false);
	}


	@Override
	public void onCancel()
	{
		NativeBindings.SendNativeMessage("FACEBOOK_LOGGED_IN", false, true);
	}


	@Override
	public void onError(FacebookException exception)
	{
		Log.d("Horque", "<<< FACEBOOK >>> ERROR: " + exception.toString());

		NativeBindings.SendNativeMessage("FACEBOOK_LOGGED_IN", false, false);
	}
}
