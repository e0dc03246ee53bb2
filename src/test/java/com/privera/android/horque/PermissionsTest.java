/*
 * Tests the permission commands. GGS_HAS_PERMISSION answers through ShadowNativeBindings.results.
 * GGS_REQUEST_PERMISSION asks the system with request code 200 and keeps Google sign-in pending
 * until onRequestPermissionsResult arrives. GOTO_SETTINGS opens the app's details screen. Setup
 * builds the activity, runs posted work, then clears messages, results and fcmRegId so that each
 * test sees only its own effects.
 */
package com.privera.android.horque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest
{
	private HorqueActivity activity;

	@Before
	public void start()
	{
		ShadowNativeBindings.reset();
		activity = Robolectric.buildActivity(HorqueActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowNativeBindings.takeMessages();
		ShadowNativeBindings.results.clear();
		// Cleared here so the denial test can show it is filled again after the answer.
		NativeBindings.fcmRegId = "";
	}

	@Test
	public void answersWhetherEachTypeIsGranted()
	{
		// Granting only coarse location makes type 1 true while type 0 stays false; the visibility
		// query answers false, giving the list false, true, false.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		NativeBindings.HandleNativeCommand("GGS_HAS_PERMISSION", 0);
		NativeBindings.HandleNativeCommand("GGS_HAS_PERMISSION", 1);
		NativeBindings.HandleNativeCommand("PERMISSION_REQUEST_IS_VISIBLE_AND_REPEATING");
		assertEquals(Arrays.<Object>asList(false, true, false), ShadowNativeBindings.results);
	}

	@Test
	public void deniedRequestIsReportedAndSignInRestoredAfterTheAnswer()
	{
		NativeBindings.HandleNativeCommand("GGS_REQUEST_PERMISSION", 0);
		assertTrue(activity.isGoogleSignInPending());
		// A request for type 0 asks for two permissions at once.
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(200, request.requestCode);
		assertEquals(Arrays.asList(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE), Arrays.asList(request.requestedPermissions));

		// Each denied permission sends one PERMISSION_REJECTED. After posted work runs, sign-in is
		// no longer pending and an FCM registration id is set again.
		activity.onRequestPermissionsResult(200, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList("PERMISSION_REJECTED", "PERMISSION_REJECTED"), ShadowNativeBindings.takeMessages());
		assertFalse(activity.isGoogleSignInPending());
		assertFalse(NativeBindings.fcmRegId.isEmpty());
	}

	@Test
	public void grantedPhoneStateGivesTheDeviceIds()
	{
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("35-209900-176148-1");
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimSerialNumber("8991101200003204510");
		NativeBindings.HandleNativeCommand("GGS_REQUEST_PERMISSION", 0);
		// Granted both in the shadow application and in the result, so the activity can read the
		// ids. A grant sends no message to the game.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		activity.onRequestPermissionsResult(200, new String[] {Manifest.permission.READ_PHONE_STATE}, new int[] {PackageManager.PERMISSION_GRANTED});

		assertEquals("35-209900-176148-1", NativeBindings.deviceId);
		// NativeBindings.imei receives the value set as the SIM serial number.
		assertEquals("8991101200003204510", NativeBindings.imei);
		assertEquals(Collections.emptyList(), ShadowNativeBindings.takeMessages());
	}

	@Test
	public void gotoSettingsOpensTheAppDetails()
	{
		NativeBindings.HandleNativeCommand("GOTO_SETTINGS");
		// Reads the intent the command started, without launching anything.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
		assertEquals("package:" + activity.getPackageName(), intent.getDataString());
	}
}
