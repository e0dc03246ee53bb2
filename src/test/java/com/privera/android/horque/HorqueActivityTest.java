/*
 * Tests HorqueActivity as the bridge between the game and Android. It covers what the activity
 * reports to the game on start and how deep links reach NativeBindings.deepLinkBuffer. It also
 * covers how commands from HandleNativeCommand run the activity's own handling first and then
 * registered handlers, whether run at once, later, or from another thread. ShadowNativeBindings
 * collects what is sent back to the game and is reset before each test so earlier tests leave
 * nothing behind.
 */
package com.privera.android.horque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HorqueActivityTest
{
	@Before
	public void reset()
	{
		ShadowNativeBindings.reset();
	}

	@Test
	public void signsInAndHandsTheGameItsValues() throws Exception
	{
		// With a Google-type account present, sign-in reports the hex of the name's hashCode
		// followed by the name.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("player@example.com", "com.google"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HorqueActivity.class).putExtra("DeepLink", "horque://shop");
		ActivityController<HorqueActivity> controller = Robolectric.buildActivity(HorqueActivity.class, intent).setup();
		// Runs work posted to the main looper so the sign-in message is sent before it is taken.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(ShadowNativeBindings.takeMessages().contains("GoogleGameServicesSignedIn [" + Integer.toHexString("player@example.com".hashCode()) + ", player@example.com]"));
		assertFalse(NativeBindings.fcmRegId.isEmpty());
		assertEquals("horque://shop", NativeBindings.deepLinkBuffer.toString());
		HorqueActivity activity = controller.get();
		// playerId is filled asynchronously, so the test polls up to 500 × 10 ms, or 5 s, before
		// comparing.
		for (int i = 0; i < 500 && activity.playerId.isEmpty(); i++)
			Thread.sleep(10);
		assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(activity).getId(), activity.playerId);

		// A new intent with a DeepLink extra replaces the buffer's content.
		controller.newIntent(new Intent().putExtra("DeepLink", "horque://event"));
		assertEquals("horque://event", NativeBindings.deepLinkBuffer.toString());

		controller.pause().stop().destroy();
		assertNull(HorqueActivity.getInstance());
	}

	@Test
	public void runsTheOwnCommandsFirstThenEachHandlerOnce()
	{
		HorqueActivity activity = Robolectric.buildActivity(HorqueActivity.class).setup().get();
		// Drains start-up messages so that only this test's messages are compared.
		ShadowNativeBindings.takeMessages();
		CountingHandler counter = new CountingHandler();
		// One handler registered three ways must still be called only once per unhandled command.
		activity.addHandler(counter);
		activity.registerHandler(counter);
		activity.addBundleHandler(counter);

		// The activity handles this command itself and returns true, so the counter never sees it.
		// The unknown command reaches the counter, whose false becomes HandleNativeCommand's
		// result; arguments of mixed types are accepted.
		assertTrue(NativeBindings.HandleNativeCommand("COMMERCE_CHECK_AVAILABLE"));
		assertFalse(NativeBindings.HandleNativeCommand("NO_SUCH_COMMAND", 1, true, 2.5, "x"));
		assertEquals(Arrays.asList("NO_SUCH_COMMAND"), counter.seen);
		assertEquals(Collections.singletonList("COMMERCE_CHECK_AVAILABLE_COMPLETED [false]"), ShadowNativeBindings.takeMessages());

		// After this removal the next unknown command no longer reaches the handler, so the count
		// stays at one.
		activity.removeBundleHandler(counter);
		NativeBindings.HandleNativeCommand("NO_SUCH_COMMAND");
		assertEquals(1, counter.seen.size());
	}

	@Test
	public void delayedCommandRunsLater() throws Exception
	{
		HorqueActivity activity = Robolectric.buildActivity(HorqueActivity.class).setup().get();
		CountingHandler counter = new CountingHandler();
		activity.addHandler(counter);
		// The argument 7 arrives in the handler's bundle under "arg0".
		activity.scheduleMessage("LATER", 500, 7);
		assertTrue(counter.seen.isEmpty());
		// Advancing the main looper's clock by the 500 ms delay is what runs the scheduled
		// command.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		assertEquals(Collections.singletonList("LATER"), counter.seen);
		assertEquals(7, counter.last.getInt("arg0"));
	}

	@Test
	public void commandFromTheGameThreadHasRunWhenTheEntryReturns() throws Exception
	{
		Robolectric.buildActivity(HorqueActivity.class).setup();
		final boolean[] handled = new boolean[1];
		// Issues a command off the main thread while the test thread keeps idling the main looper;
		// the result must already be recorded when HandleNativeCommand returns.
		Thread game = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				handled[0] = NativeBindings.HandleNativeCommand("GGS_HAS_PERMISSION", 1);
			}
		});
		// Cleared after setup but before the thread starts, so only this command's result is seen.
		ShadowNativeBindings.results.clear();
		game.start();
		while (game.isAlive())
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertTrue(handled[0]);
		assertEquals(Collections.<Object>singletonList(false), ShadowNativeBindings.results);
	}

	/**
	 * Records each command's "what" and the last bundle, and returns false so every command counts
	 * as unhandled.
	 */
	static class CountingHandler implements BundleHandler
	{
		final java.util.List<String> seen = new java.util.ArrayList<>();
		Bundle last;

		@Override
		public boolean handle(Bundle data)
		{
			seen.add(data.getString("what"));
			last = data;
			return false;
		}
	}
}
