package com.privera.android.horque.sdk;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.privera.android.horque.NativeBindings;

class FacebookTokenTracker extends AccessTokenTracker
{
	final FacebookAdapter adapter;


	FacebookTokenTracker(FacebookAdapter originator)
	{
		super();

		adapter = originator;
	}


	/**
	 * Any token change, even to null, fires the pending callback once and clears it. The callback
	 * is a static field shared by all trackers.
	 */
	@Override
	protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken)
	{
		// If the only thing we were waiting on was the callback, invoke that and clear the reference.
		if (FacebookAdapter.pendingPermissionCallback != null)
		{
			NativeBindings.SendNativeMessage("FACEBOOK_PERMISSION_CALLBACK", FacebookAdapter.pendingPermissionCallback);
			FacebookAdapter.pendingPermissionCallback = null;
		}
	}
}
