/*
 * Checks two ways the engagement SDK reaches the game: an ad-zone message whose button sends a
 * custom action, and a push whose deep link is stored for the game.
 */
package com.privera.android.horque.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.privera.android.horque.GcmReceiver;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.NativeBindings;
import com.privera.android.horque.ShadowNativeBindings;
import com.swrve.sdk.Fa;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SwrveAdapterTest
{
	@Test
	public void adZoneMessageButtonSendsTheCustomAction()
	{
		Robolectric.buildActivity(HorqueActivity.class).setup();
		NativeBindings.HandleNativeCommand("INIT_SWRVE_SDK", "player-1");
		NativeBindings.HandleNativeCommand("SHOW_SWRVE_AD", "Shop");
		// Drains the messages from init and show, so only the click's messages are compared.
		ShadowNativeBindings.takeMessages();
		// The zone name is lowercased in the event, so Shop becomes client.adzone.shop.
		assertTrue(Fa.sentEvents().contains("client.adzone.shop"));
		// Clicking the positive button gives two messages in order: the dismissal, then the custom
		// action with its value.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("SWRVE_AD_DISMISSED", "SWRVE_CUSTOM_ACTION [shop]"), ShadowNativeBindings.takeMessages());
	}

	@Test
	public void swrvePushDeepLinkReachesTheGame()
	{
		Bundle data = new Bundle();
		// The push carries a _swrve entry and a DeepLink. No activity is set up in this test.
		data.putString("_swrve", "77");
		data.putString("DeepLink", "horque://shop");
		// The service is built and the message is handed straight to onMessageReceived, and the
		// link must end up in NativeBindings.deepLinkBuffer.
		Robolectric.setupService(GcmReceiver.class).onMessageReceived(new RemoteMessage(data));
		assertEquals("horque://shop", NativeBindings.deepLinkBuffer.toString());
	}
}
