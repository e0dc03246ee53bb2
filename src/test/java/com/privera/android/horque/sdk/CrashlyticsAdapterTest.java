/*
 * Drives the crash-report adapter with the game's commands and with the activity's logError, then
 * compares the lines it kept. Logs, keys and the user id go to one ordered list, and level start
 * and end go to a separate event list. The second test builds an adapter by hand and shows that
 * entries made before onCreate are held back and then delivered in their original order.
 */
package com.privera.android.horque.sdk;

import static org.junit.Assert.assertEquals;

import com.crashlytics.android.a_2;
import com.crashlytics.android.answers.b_2;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.NativeBindings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CrashlyticsAdapterTest
{
	@Test
	public void keepsTheGamesLogsKeysUserAndLevels()
	{
		// The activity is set up before any command is sent.
		HorqueActivity activity = Robolectric.buildActivity(HorqueActivity.class).setup().get();
		NativeBindings.HandleNativeCommand("CRASHLYTICS_LOG", "level loaded");
		NativeBindings.HandleNativeCommand("CRASHLYTICS_SETKEY", "world", "desert");
		NativeBindings.HandleNativeCommand("SET_CRASHLYTICS_USERID", "player-1");
		activity.logError(1, "Horque", "billing failed");
		NativeBindings.HandleNativeCommand("CRASHLYTICS_ANSWERS_LOG_EVENT_LEVEL_START", "level-3");
		NativeBindings.HandleNativeCommand("CRASHLYTICS_ANSWERS_LOG_EVENT_LEVEL_END", "level-3", 1200, false);
		// The game's log line comes out with priority 1 and tag Horque, the same shape as the
		// activity's logError(1, "Horque", ...), which is kept after the key and user entries.
		assertEquals(Arrays.asList("log 1 Horque: level loaded", "key world=desert", "user player-1",
				"log 1 Horque: billing failed"), a_2.o().i.kept);
		assertEquals(Arrays.asList("levelStart level-3", "levelEnd level-3 score 1200 success false"), b_2.o().events);
	}

	@Test
	public void entriesQueuedBeforeOnCreateAreSentAfterIt()
	{
		HorqueActivity activity = Robolectric.buildActivity(HorqueActivity.class).setup().get();
		CrashlyticsAdapter adapter = new CrashlyticsAdapter();
		adapter.log(1, "Horque", "early");
		adapter.setKey("world", "desert");
		// onCreate runs only after both entries were made, yet both appear afterwards in the order
		// they were logged.
		adapter.onCreate(activity);
		assertEquals(Arrays.asList("log 1 Horque: early", "key world=desert"), a_2.o().i.kept);
	}
}
