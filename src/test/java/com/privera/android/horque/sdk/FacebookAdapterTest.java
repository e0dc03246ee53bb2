/*
 * Covers the login path from the game's command to its reply. FACEBOOK_LOGIN starts the SDK's
 * login activity. answerLogin then plays that activity's answer, building a token result by
 * reflection from the request that was started, and hands it back through receiveResult. The game
 * finally gets a FACEBOOK_LOGGED_IN message. Before each test, start sets up the activity, clears
 * any current token and drains the messages produced so far, so each test sees only its own
 * messages.
 */
package com.privera.android.horque.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.NativeBindings;
import com.privera.android.horque.ShadowNativeBindings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FacebookAdapterTest
{
	private HorqueActivity activity;
	private Intent started;

	@Before
	public void start()
	{
		ShadowNativeBindings.reset();
		activity = Robolectric.buildActivity(HorqueActivity.class).setup().get();
		// Starts every test with no token, so the login depends only on the answer the test gives.
		AccessToken.setCurrentAccessToken(null);
		shadowOf(Looper.getMainLooper()).idle();
		// Drops the messages produced by activity setup and by the token change.
		ShadowNativeBindings.takeMessages();
	}

	// The request that the login activity started last was given
	private Parcelable startedRequest()
	{
		// Takes the next started activity, so each call uses up one launch. The intent is stored
		// in started because receiveResult in answerLogin must answer that same intent.
		started = shadowOf(activity).getNextStartedActivityForResult().intent;
		return started.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
	}

	// Facebook's login activity answers: a token for what it was asked, or no data
	private void answerLogin(int resultCode, boolean withToken) throws Exception
	{
		Parcelable request = startedRequest();
		Intent data = null;
		if (withToken)
		{
			// The token grants exactly the permissions the request asked for, which are read back
			// through call.
			AccessToken token = new AccessToken("token", FacebookSdk.getApplicationId(), "user-1",
					call(request, "getPermissions"), null, null, null, null, null);
			// The factory method is not public, so it is looked up by name on the SDK's nested
			// result class and opened with setAccessible.
			Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
					.getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
			tokenResult.setAccessible(true);
			data = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token));
		}
		// When withToken is false, data stays null, which plays an answer with no result extra.
		shadowOf(activity).receiveResult(started, resultCode, data);
		// Lets the callbacks posted to the main looper run before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	private static Set<String> call(Object request, String getter) throws Exception
	{
		Method method = request.getClass().getDeclaredMethod(getter);
		method.setAccessible(true);
		return (Set<String>) method.invoke(request);
	}

	@Test
	public void loginRepliesSuccessCancelAndError() throws Exception
	{
		NativeBindings.HandleNativeCommand("FACEBOOK_LOGIN");
		answerLogin(Activity.RESULT_OK, true);
		NativeBindings.HandleNativeCommand("FACEBOOK_LOGIN");
		answerLogin(Activity.RESULT_CANCELED, false);
		NativeBindings.HandleNativeCommand("FACEBOOK_LOGIN");
		answerLogin(Activity.RESULT_OK, false);
		// The three answers give these flag pairs: OK with a token gives true, false; cancel gives
		// false, true; and OK with no data gives false, false. So the second flag is set only on
		// the cancel.
		assertEquals(Arrays.asList("FACEBOOK_LOGGED_IN [true, false]", "FACEBOOK_LOGGED_IN [false, true]",
				"FACEBOOK_LOGGED_IN [false, false]"), ShadowNativeBindings.takeMessages());
	}

	@Test
	public void permissionAskedBeforeLoginIsAskedAfterItAndTheTokenChangeAnswers() throws Exception
	{
		// Asking for a permission with no login first starts a login. Once that login succeeds, a
		// second login request is started for the permission, and the callback name is sent to the
		// game.
		NativeBindings.HandleNativeCommand("FACEBOOK_REQUEST_PERMISSION", "user_friends", "friends-callback");
		answerLogin(Activity.RESULT_OK, true);
		// This startedRequest reads the second launch, the one made for the permission, not the
		// first login.
		assertEquals(Collections.singleton("user_friends"), call(startedRequest(), "getPermissions"));
		assertEquals(Arrays.asList("FACEBOOK_LOGGED_IN [true, false]", "FACEBOOK_PERMISSION_CALLBACK [friends-callback]"),
				ShadowNativeBindings.takeMessages());
	}
}
