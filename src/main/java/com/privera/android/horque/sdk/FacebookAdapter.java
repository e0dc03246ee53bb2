/*
 * Bridges the game's messages to Facebook login. onCreate must run first: it sets the activity
 * that requestPermissions passes to LoginManager, registers the login callback and token tracker,
 * and adds this object as a bundle handler so that handle() receives messages. handle() dispatches
 * on the "what" key and returns false for any other keyword.
 */
package com.privera.android.horque.sdk;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.privera.android.horque.BundleHandler;
import com.privera.android.horque.HorqueActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Facebook login for the game. FACEBOOK_LOGIN starts a login; FacebookLoginCallback answers it with
 * FACEBOOK_LOGGED_IN. FACEBOOK_REQUEST_PERMISSION asks for a permission (arg0) and keeps the game's
 * callback (arg1), which FacebookTokenTracker hands back as FACEBOOK_PERMISSION_CALLBACK when the
 * token changes. A permission asked for before any login waits in pendingRequests: it starts the
 * login and is asked for once the login succeeds. The activity's results reach Facebook through
 * SdkAdapter.
 */
public class FacebookAdapter implements BundleHandler
{
	/**
	 * Static, so one callback name is shared by every instance. Each FACEBOOK_REQUEST_PERMISSION
	 * overwrites the name stored by the one before it.
	 */
	static String pendingPermissionCallback = null;

	final List<String> pendingRequests = new ArrayList<>();
	private HorqueActivity activity = null;

	public void onCreate(HorqueActivity activity, Bundle savedInstanceState)
	{
		this.activity = activity;
		FacebookSdk.sdkInitialize(activity.getApplicationContext());
		// Registers on the static manager in SdkAdapter, so activity results passed to
		// SdkAdapter.handleActivityResult reach FacebookLoginCallback.
		LoginManager.getInstance().registerCallback(SdkAdapter.facebookCallbacks, new FacebookLoginCallback(this));
		new FacebookTokenTracker(this);
		activity.addBundleHandler(this);
	}

	/**
	 * Asks for the permissions that waited for the login.
	 */
	void onLoggedIn()
	{
		if (!pendingRequests.isEmpty())
		{
			requestPermissions(pendingRequests);
		}
	}

	private void requestPermissions(Collection<String> permissions)
	{
		// Copies into a new list, so the login request gets a snapshot rather than the live
		// pendingRequests list or a fixed-size Arrays.asList view.
		LoginManager.getInstance().logInWithReadPermissions(activity, new ArrayList<>(permissions));
	}

	@Override
	public boolean handle(Bundle messageBuffer)
	{
		String messageKeyword = messageBuffer.getString("what");
		if ("FACEBOOK_LOGIN".equals(messageKeyword))
		{
			// A plain login always asks only for public_profile; other permissions come through
			// FACEBOOK_REQUEST_PERMISSION.
			requestPermissions(Arrays.asList("public_profile"));
			return true;
		}
		if ("FACEBOOK_REQUEST_PERMISSION".equals(messageKeyword))
		{
			String permission = messageBuffer.getString("arg0");
			pendingPermissionCallback = messageBuffer.getString("arg1");
			// With no current token, the permission is queued and a basic public_profile login
			// starts; onLoggedIn asks for the queued permissions later. With a token, only the new
			// permission is asked for, at once.
			if (AccessToken.getCurrentAccessToken() == null)
			{
				pendingRequests.add(permission);
				requestPermissions(Arrays.asList("public_profile"));
			}
			else
			{
				requestPermissions(Arrays.asList(permission));
			}
			return true;
		}
		return false;
	}
}
