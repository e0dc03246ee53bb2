/*
 * Drives the ad adapter through the game's commands and checks the replies and callback messages
 * it sends. setUp resets the shadow, sets up the activity, initializes with a user id and drains
 * what that produced, so each test starts with no messages. The first test shows a loaded video
 * and interstitial. The second shows the failure paths.
 */
package com.privera.android.horque.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.NativeBindings;
import com.privera.android.horque.ShadowNativeBindings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SupersonicAdapterTest
{
	@Before
	public void start()
	{
		ShadowNativeBindings.reset();
		Robolectric.buildActivity(HorqueActivity.class).setup();
		NativeBindings.HandleNativeCommand("SUPERSONIC_INIT", "player-1");
		ShadowNativeBindings.takeMessages();
	}

	@Test
	public void showsAVideoAndAnInterstitialOnceLoaded()
	{
		// Idling first lets the video finish loading, so the availability query posts true, which
		// is the only result.
		shadowOf(Looper.getMainLooper()).idle();
		NativeBindings.HandleNativeCommand("SUPERSONIC_IS_VIDEO_AVAILABLE");
		NativeBindings.HandleNativeCommand("SUPERSONIC_SHOW_VIDEO", "DefaultRewardedVideo");
		NativeBindings.HandleNativeCommand("SUPERSONIC_LOAD_INTERSTITIAL");
		shadowOf(Looper.getMainLooper()).idle();
		NativeBindings.HandleNativeCommand("SUPERSONIC_SHOW_INTERSTITIAL", "DefaultInterstitial");
		assertEquals(Collections.<Object>singletonList(true), ShadowNativeBindings.results);
		// One video show gives begin, watched and ended. One interstitial load and show gives
		// loaded and then closed.
		assertEquals(Arrays.asList("SUPERSONIC_VIDEO_BEGIN", "SUPERSONIC_VIDEO_WATCHED", "SUPERSONIC_VIDEO_ENDED",
				"SUPERSONIC_INTERSTITIAL_LOADED", "SUPERSONIC_INTERSTITIAL_CLOSED"), ShadowNativeBindings.takeMessages());
	}

	@Test
	public void showWithoutAnAdOrAtAnUnknownPlacementFails()
	{
		// The video is still loading, no interstitial was loaded
		NativeBindings.HandleNativeCommand("SUPERSONIC_SHOW_VIDEO", "DefaultRewardedVideo");
		// An interstitial that was never loaded reports a close, not an error.
		NativeBindings.HandleNativeCommand("SUPERSONIC_SHOW_INTERSTITIAL", "DefaultInterstitial");
		shadowOf(Looper.getMainLooper()).idle();
		// By now the video has loaded, so the error here comes from the unknown placement alone.
		NativeBindings.HandleNativeCommand("SUPERSONIC_SHOW_VIDEO", "NoSuchPlacement");
		// a loaded interstitial that the SDK fails to show ends as a close too
		NativeBindings.HandleNativeCommand("SUPERSONIC_LOAD_INTERSTITIAL");
		shadowOf(Looper.getMainLooper()).idle();
		// Even though the SDK fails to show at this placement, the game still gets loaded and then
		// closed.
		NativeBindings.HandleNativeCommand("SUPERSONIC_SHOW_INTERSTITIAL", "NoSuchPlacement");
		assertEquals(Arrays.asList("SUPERSONIC_VIDEO_ERROR", "SUPERSONIC_INTERSTITIAL_CLOSED", "SUPERSONIC_VIDEO_ERROR",
				"SUPERSONIC_INTERSTITIAL_LOADED", "SUPERSONIC_INTERSTITIAL_CLOSED"), ShadowNativeBindings.takeMessages());
	}
}
