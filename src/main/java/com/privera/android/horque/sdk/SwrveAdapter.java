/*
 * Wires the Swrve SDK into the app. The static initSdk takes the application, builds a config with
 * a notification channel and push settings, and starts the SDK with production or dev credentials.
 * Each instance registers itself as a bundle handler in onCreate and unregisters in onDestroy.
 * handle routes INIT_SWRVE_SDK to init, which registers the identify callback and message action
 * listener once, and routes SHOW_SWRVE_AD to showAdZone.
 */
package com.privera.android.horque.sdk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.privera.android.horque.BundleHandler;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.HorqueApplication;
import com.privera.android.horque.GameConfig;
import com.privera.android.horque.NativeBindings;
import com.privera.android.horque.R;
import com.swrve.sdk.Ea;
import com.swrve.sdk.Fa;
import com.swrve.sdk.na;
import com.swrve.sdk.ra;

import java.util.Map;

public class SwrveAdapter implements BundleHandler {
	private HorqueActivity activity = null;
	/**
	 * Guards init so that identify and listener registration run once between onCreate and
	 * onDestroy.
	 */
	private boolean initialized =false;

	public void onCreate(HorqueActivity activity, Bundle savedInstanceState) {
		this.activity = activity;
		this.activity.addBundleHandler(this);
	}

	private String adZoneName(String id)
	{
		// toLowerCase uses the default locale; for example, id Shop_Main gives
		// client.adzone.shop_main.
		return ("Client.AdZone." + id).toLowerCase();
	}

	public void showAdZone(String adZone)
	{
		Fa.a(adZoneName(adZone), (Map) null);
		Fa.e();
	}

	public void onDestroy()
	{
		activity.removeBundleHandler(this);
		// Resetting lets init run again after onCreate registers the adapter anew.
		initialized = false;
	}


	/**
	 * This hook and the three after it are empty and do nothing.
	 */
	public void onNewIntent(Intent intent)
	{
		
	}

	public void onResume()
	{
		
	}
	
	public void onPause()
	{
		
	}


	public void onStop()
	{
		
	}

	// Swrve Initialization
	public static void initSdk(HorqueApplication hqApp)
	{
		com.swrve.sdk.config.a_2 config = new com.swrve.sdk.config.a_2();

		config.a(Long.MAX_VALUE);

		NotificationChannel channel = null;
		// The channel is created only on API 26 and up when the notification service exists;
		// otherwise null goes into the push config below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && hqApp.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE) != null){
			channel = new NotificationChannel("Swrve Notifications", "General Notifications", NotificationManager.IMPORTANCE_DEFAULT);

			NotificationManager notificationManager =
					((NotificationManager) hqApp.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE));
			notificationManager.createNotificationChannel(channel);
		}
		

		ra.a_2 pushConfig = new ra.a_2(R.drawable.notification, R.drawable.notification, channel);
		pushConfig.a(HorqueActivity.class);
		pushConfig.b(R.drawable.notification_large);
		pushConfig.a(R.color.com_facebook_blue);
		config.a(pushConfig.a());

		String swrveBaseID = GameConfig.SWRVE_APP_ID; // Prod ID
		String swrveBaseKey = GameConfig.SWRVE_API_KEY; // Prod Key

		if(NativeBindings.IsDevServer())
		{
			swrveBaseID = GameConfig.SWRVE_DEV_APP_ID; // Dev ID
			swrveBaseKey = GameConfig.SWRVE_DEV_API_KEY; // Dev Key
		}

		// parseInt runs outside the try below, so a non-numeric ID throws NumberFormatException
		// out of initSdk instead of being logged.
		int swrveAppID = Integer.parseInt(swrveBaseID);

		if(NativeBindings.IsDevServer())
		{
			na.a(Log.VERBOSE);
		}

		config.a(new SwrveDeepLinkListener());

		try {
			// Only IllegalArgumentException is caught and logged; any other exception propagates
			// to the caller.
			Ea.a(hqApp, swrveAppID, swrveBaseKey, config);
		} catch (IllegalArgumentException iae) {
			Log.e(">>>SWRVE INIT", "Could not initialize the Swrve SDK!", iae);
		}
	}

	public void init(String userUniqueId)
	{
		// Once set, later INIT_SWRVE_SDK messages are ignored until onDestroy, even when they
		// carry a different user id.
		if(!initialized){

			// Identify currently logged on user.
			Fa.a(userUniqueId, new SwrveIdentifyCallback(this));

			// Listen for Message actions
			Fa.a(new SwrveMessageActionListener(this));

			// Set right after registration rather than on identify success, so a failed identify
			// is only logged by SwrveIdentifyCallback and is not repeated.
			initialized = true;
		}
	}


	@Override
	public boolean handle(Bundle messageBuffer) {
		//Send over a "what" message, an optional list of parameters, and we will find it and handle it here.
		String messageKeyword = messageBuffer.getString("what");
		// A bundle without "what" returns false, as any unknown keyword does.
		if(messageKeyword == null) return false;

		boolean hasMessage = true;
		switch(messageKeyword){
			case "INIT_SWRVE_SDK":
				init(messageBuffer.getString("arg0"));
				break;

			// Always reports an ad as available.
			case "IS_SWRVE_AD_AVAILABLE":
				NativeBindings.PostNativeResult(true);
				break;
			case "SHOW_SWRVE_AD":
				String adZoneToShow = messageBuffer.getString("arg0");
				showAdZone(adZoneToShow);
				break;
			default:
				hasMessage = false;
				break;
		}

		return hasMessage;
	}
}
