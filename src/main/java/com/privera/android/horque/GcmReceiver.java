/*
 * Receives Firebase Cloud Messaging pushes and turns some of them into a system notification. Each
 * message's data map goes to xa.a first; only when that returns false does the code look for a
 * "message" text and an optional "DeepLink". A notification is shown only when no HorqueActivity
 * instance exists or that instance reports a Google sign-in as pending. showNotification creates
 * the notification channel on first use, then builds a notification whose tap opens HorqueActivity
 * with the deep link as an extra.
 */
package com.privera.android.horque;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.swrve.sdk.xa;

import java.util.Map;

public class GcmReceiver extends FirebaseMessagingService
{
	@Override
	public void onMessageReceived(RemoteMessage message)
	{
		super.onMessageReceived(message);
		
		message.lb();
		
		// The payload's string key/value pairs; a key absent from the payload comes back as null
		// from get.
		Map <String, String> data = message.getData();
		
		// Hand off to Swrve first for processing
		if (!xa.a(this, data))
		{
	
			// Without a "message" entry nothing is shown; "DeepLink" is optional and only
			// forwarded when present.
			String defaultMessage = data.get("message");
			String deepLink = data.get("DeepLink");
	
			if (defaultMessage != null)
			{
				// A running activity that is not waiting on sign-in suppresses the notification,
				// so pushes only surface while the game is not in front.
				if(HorqueActivity.getInstance() == null || HorqueActivity.getInstance().isGoogleSignInPending()){
					Log.d("Horque-GCM", "SENDING NOTIFICATION");
					showNotification(GameConfig.gameName, defaultMessage, deepLink);
				}
				else{
					Log.d("Horque-GCM", "NOT SENDING NOTIFICATION");
				}
			}
				
		}
	}

	private void showNotification(String title, String message, String deepLink)
	{
		
    	// Every notification is posted under the same ID, so a new push replaces one still on
    	// screen instead of stacking beside it.
    	final int NOTIFICATION_ID = 1;
    	Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.notification_large);
		NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		
		// Setup the notification channel with proper importance
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// The channel is created only once; on Android 8 and later its importance and
			// vibration cannot be changed afterwards by calling this again.
			if (notificationManager.getNotificationChannel("General Notifications") == null)
			{
				NotificationChannel channel = new NotificationChannel("General Notifications", "General Notifications", NotificationManager.IMPORTANCE_HIGH);
				channel.setDescription("General Notifications");
				channel.enableVibration(true);
				channel.setVibrationPattern(new long[]{0, 500}); // Vibration pattern is repeating array of off then on times: 0ms off (so start immediately) then 500 ms on!
				notificationManager.createNotificationChannel(channel);
			}
		}

		// Build this notification including style, channel, and ICON
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "General Notifications")
			.setSmallIcon(R.drawable.notification)
			.setLargeIcon(largeIcon)
			.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
			.setVibrate(new long[]{0, 500})
			.setContentTitle(title)
			.setContentText(message)
			.setAutoCancel(true)
		    .setStyle(new NotificationCompat.BigTextStyle().bigText(message));

		// The deep link is passed on under the same "DeepLink" key it arrived with.
		Intent resultIntent = new Intent(this, HorqueActivity.class);
		
		if(deepLink != null)
		{
			resultIntent.putExtra("DeepLink", deepLink);
		}

		// addParentStack adds the parent activities declared for HorqueActivity, so pressing back
		// after a tap leads to that parent rather than out of the app.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addParentStack(HorqueActivity.class);
		stackBuilder.addNextIntent(resultIntent);
		// With request code 0 and FLAG_UPDATE_CURRENT the same PendingIntent is reused each time
		// and its extras are replaced, so the latest deep link wins.
		PendingIntent resultPendingIntent =	stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		notificationBuilder.setContentIntent(resultPendingIntent);
		
		notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
	}
}
