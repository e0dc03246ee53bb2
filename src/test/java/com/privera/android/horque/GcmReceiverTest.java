/*
 * Checks, under Robolectric, that the push-message receiver posts a system notification only while
 * no game activity is alive. The posted notification must carry the game name, the message text,
 * and a tap intent that passes the deep link on. Helpers build a message from key/value pairs and
 * read back every notification the shadow notification manager holds.
 */
package com.privera.android.horque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GcmReceiverTest
{
	private static RemoteMessage push(String... keysAndValues)
	{
		Bundle data = new Bundle();
		// Pairs are read two at a time, so push("message", "a", "DeepLink", "b") stores two
		// strings; an odd count throws ArrayIndexOutOfBoundsException at the last key.
		for (int i = 0; i < keysAndValues.length; i += 2)
			data.putString(keysAndValues[i], keysAndValues[i + 1]);
		return new RemoteMessage(data);
	}

	private static List<Notification> notifications()
	{
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The shadow keeps every posted notification, so within one test the list only grows and
		// later counts include earlier posts.
		return shadowOf(manager).getAllNotifications();
	}

	@Test
	public void notifiesOnlyWhenNoActivityIsAlive()
	{
		GcmReceiver receiver = Robolectric.setupService(GcmReceiver.class);
		// setup() runs create, start and resume, so the activity is alive when the first message
		// arrives.
		ActivityController<HorqueActivity> controller = Robolectric.buildActivity(HorqueActivity.class).setup();
		receiver.onMessageReceived(push("message", "Stamina full"));
		assertTrue(notifications().isEmpty());

		// Once the activity is destroyed, messages are expected to reach the notification tray
		// instead.
		controller.pause().stop().destroy();
		// Of these three messages only the first is expected to notify: the second has no
		// "message" key and the third carries the "_swrve" key, so the count below is one.
		receiver.onMessageReceived(push("message", "Stamina full", "DeepLink", "horque://stamina"));
		receiver.onMessageReceived(push("title", "no message key"));
		receiver.onMessageReceived(push("message", "Swrve's own", "_swrve", "1"));

		assertEquals(1, notifications().size());
		Notification notification = notifications().get(0);
		assertEquals(GameConfig.gameName, notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Stamina full", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The pending intent's saved intent is what a tap would start; it must open HorqueActivity
		// and carry the deep link from the message.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntents()[0];
		assertEquals(HorqueActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("horque://stamina", tap.getStringExtra("DeepLink"));
	}
}
