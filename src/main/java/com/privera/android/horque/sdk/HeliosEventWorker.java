/*
 * Runs a loop that takes message bundles off a blocking queue and turns each one, keyed by "what",
 * into a call on an analytics client. HELIOS_ON_CREATE builds the client, and the other messages
 * rely on it having arrived first, since analytics stays null until then. Event messages create an
 * event and park it in pendingEvents under a caller-chosen integer id. HELIOS_ADD_EVENT_* messages
 * then add transactions, purchases or parameters to it, and HELIOS_RECORD_EVENT sends it and drops
 * it. Identity fields build up across messages and are resent in full whenever one changes. The
 * loop stops on HELIOS_ON_DESTROY or when a take from the queue fails.
 */
package com.privera.android.horque.sdk;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.privera.android.horque.HorqueActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

public class HeliosEventWorker implements Runnable
{
	/**
	 * Passed unchanged to the analytics client's constructor in initAnalytics and printed by
	 * logSettings.
	 */
	private String appId = null;
	private String apiKey = null;
	/**
	 * Read once in the constructor from ANDROID_ID and replaced by "" when the platform returns
	 * null.
	 */
	private String deviceId = null;
	private String deviceModel = null;
	private String deviceVersion = null;
	/**
	 * Filled by fetchAdvertisingId just before the client is built, so these hold their defaults
	 * until HELIOS_ON_CREATE.
	 */
	private String adId = null;
	/**
	 * Null means "not set yet". sendUserIdentity sends nothing while userId is null, and links
	 * only the non-null ids among the four below.
	 */
	private String userId = null;
	private String kochavaId = null;
	private String googleId = null;
	private String facebookId = null;
	private String email = null;
	private boolean limitAdTracking = false;
	/**
	 * Supplied by the creator. run blocks on take, so this thread idles until another thread puts
	 * a bundle.
	 */
	private BlockingQueue<Bundle> eventQueue = null;
	private Context context = null;
	private HorqueActivity activity = null;
	private com.privera.libhhganalytics.AnalyticsClient analytics = null;
	/**
	 * Events between creation and HELIOS_RECORD_EVENT. A second create under the same id replaces
	 * an unrecorded event, which is then never sent.
	 */
	private Map<Integer, com.privera.libhhganalytics.AnalyticsEvent> pendingEvents = null;

	// Constructor
	public HeliosEventWorker(Context context, HorqueActivity activity, String appId, String apiKey, BlockingQueue<Bundle> eventQueue)
	{
		this.appId = appId;
		this.apiKey = apiKey;
		// The device id is read through the activity's content resolver, not the context argument.
		deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (deviceId == null) deviceId = "";
		deviceModel = Build.MODEL;
		deviceVersion = Build.VERSION.RELEASE;
		this.context = context;
		this.activity = activity;
		this.eventQueue = eventQueue;
		pendingEvents = new HashMap<Integer, com.privera.libhhganalytics.AnalyticsEvent>();
	}

	/**
	 * Returns true only for HELIOS_ON_DESTROY, which tells run to stop. A "what" that matches no
	 * branch does nothing here but is still logged at the end.
	 */
	private boolean handleMessage(Bundle bundle)
	{
		/*
		 * bundle = {
		 *     what:String = operation
		 *     arg0:String,int = depends on operation
		 *     ...
		 *     arg5:String,int = depends on operation
		 * }
		 */

		boolean isQuitMessage = false;

		String what = bundle.getString("what");
		// The client must exist before the first session starts, so it is built and configured
		// here first.
		if (what.equals("HELIOS_ON_CREATE"))
		{
			initAnalytics();
			analytics.startSession();
		}

		else if (what.equals("HELIOS_ON_DESTROY"))
		{
			// Ends the run loop
			isQuitMessage = true;
		}
		
		else if (what.equals("HELIOS_ON_RESUME"))
		{
			// Each resume opens a new session and resends the identity, matching the endSession in
			// HELIOS_ON_PAUSE.
			analytics.startSession();
			sendUserIdentity();
		}
		
		else if (what.equals("HELIOS_ON_PAUSE"))
		{
			analytics.endSession();
		}

		else if (what.equals("HELIOS_MISSION_START"))
		{
			// Every create branch follows this pattern: arg0 is the id the sender later uses to
			// add to or record the event, and the rest go to the factory method. Nothing is sent
			// until HELIOS_RECORD_EVENT.
			int eventId = bundle.getInt("arg0");
			String eventName = bundle.getString("arg1");
			com.privera.libhhganalytics.AnalyticsEvent event = analytics.createMissionStartEvent(eventName);
			pendingEvents.put(eventId, event);
		}

		else if (what.equals("HELIOS_MISSION_END"))
		{
			int eventId = bundle.getInt("arg0");
			String eventName = bundle.getString("arg1");
			com.privera.libhhganalytics.AnalyticsEvent event = analytics.createMissionEndEvent(eventName);
			pendingEvents.put(eventId, event);
		}

		else if (what.equals("HELIOS_FTUE_STEP"))
		{
			int eventId = bundle.getInt("arg0");
			String step = bundle.getString("arg1");
			com.privera.libhhganalytics.AnalyticsEvent event = analytics.createFtueStepEvent(step);
			pendingEvents.put(eventId, event);
		}

		else if (what.equals("HELIOS_TUTORIAL_COMPLETE"))
		{
			int eventId = bundle.getInt("arg0");
			String step = bundle.getString("arg1");
			com.privera.libhhganalytics.AnalyticsEvent event = analytics.createTutorialCompleteEvent(step);
			pendingEvents.put(eventId, event);
		}

		else if (what.equals("HELIOS_PURCHASE_IAP"))
		{
			int eventId = bundle.getInt("arg0");
			String productId = bundle.getString("arg1");
			// Bundle.getInt gives 0 when arg2 is absent, so a sender that omits the quantity
			// records a purchase of 0.
			int quantity = bundle.getInt("arg2");
			com.privera.libhhganalytics.AnalyticsEvent event = analytics.createIapPurchaseEvent(productId, quantity);
			pendingEvents.put(eventId, event);
		}

		else if (what.equals("HELIOS_TAPJOY_REWARD"))
		{
			int eventId = bundle.getInt("arg0");
			String offerType = bundle.getString("arg1");
			int tokens = bundle.getInt("arg2");
			com.privera.libhhganalytics.AnalyticsEvent event = analytics.createTapjoyRewardEvent(offerType, tokens);
			pendingEvents.put(eventId, event);
		}

		else if (what.equals("HELIOS_SUPERSONIC_REWARD"))
		{
			int eventId = bundle.getInt("arg0");
			String offerType = bundle.getString("arg1");
			int tokens = bundle.getInt("arg2");
			com.privera.libhhganalytics.AnalyticsEvent event = analytics.createSupersonicRewardEvent(offerType, tokens);
			pendingEvents.put(eventId, event);
		}

		else if (what.equals("HELIOS_USER_LEVEL_UP"))
		{
			int eventId = bundle.getInt("arg0");
			int level = bundle.getInt("arg1");
			int elapsedSeconds = bundle.getInt("arg2");
			com.privera.libhhganalytics.AnalyticsEvent event = analytics.createUserLevelUpEvent(level, elapsedSeconds);
			pendingEvents.put(eventId, event);
		}

		else if (what.equals("HELIOS_CAMPAIGN_PROGRESSION"))
		{
			int eventId = bundle.getInt("arg0");
			String level = bundle.getString("arg1");
			int elapsedSeconds = bundle.getInt("arg2");
			com.privera.libhhganalytics.AnalyticsEvent event = analytics.createCampaignProgressionEvent(level, elapsedSeconds);
			pendingEvents.put(eventId, event);
		}

		else if (what.equals("HELIOS_UI_VIEW"))
		{
			int eventId = bundle.getInt("arg0");
			String eventPath = bundle.getString("arg1");
			com.privera.libhhganalytics.AnalyticsEvent event = analytics.createUiViewEvent(eventPath);
			pendingEvents.put(eventId, event);
		}

		else if (what.equals("HELIOS_UI_CLICK"))
		{
			int eventId = bundle.getInt("arg0");
			String eventPath = bundle.getString("arg1");
			String objectId = bundle.getString("arg2");
			com.privera.libhhganalytics.AnalyticsEvent event = analytics.createUiClickEvent(eventPath, objectId);
			pendingEvents.put(eventId, event);
		}

		else if (what.equals("HELIOS_ADVERTISEMENT_REWARD"))
		{
			int eventId = bundle.getInt("arg0");
			String rewardType = bundle.getString("arg1");
			String sponsor = bundle.getString("arg2");
			com.privera.libhhganalytics.AnalyticsEvent event = analytics.createAdvertisementRewardEvent(rewardType, sponsor);
			pendingEvents.put(eventId, event);
		}

		else if (what.equals("HELIOS_PURCHASE"))
		{
			int eventId = bundle.getInt("arg0");
			String currencyType = bundle.getString("arg1");
			com.privera.libhhganalytics.AnalyticsEvent event = analytics.createPurchaseEvent(currencyType);
			pendingEvents.put(eventId, event);
		}

		else if (what.equals("HELIOS_PROGRESSION"))
		{
			int eventId = bundle.getInt("arg0");
			// Here elapsedSeconds is read as a String, unlike the int in HELIOS_USER_LEVEL_UP. A
			// sender that puts an int under arg1 gets null.
			String elapsedSeconds = bundle.getString("arg1");
			String status = bundle.getString("arg2");
			int difficulty = bundle.getInt("arg3");
			int level = bundle.getInt("arg4");
			int score = bundle.getInt("arg5");
			com.privera.libhhganalytics.AnalyticsEvent event = analytics.createProgressionEvent(elapsedSeconds, status, difficulty, level, score);
			pendingEvents.put(eventId, event);
		}

		else if (what.equals("HELIOS_COLLECT_EARNINGS"))
		{
			int eventId = bundle.getInt("arg0");
			String collectionTrigger = bundle.getString("arg1");
			com.privera.libhhganalytics.AnalyticsEvent event = analytics.createCollectEarningsEvent(collectionTrigger);
			pendingEvents.put(eventId, event);
		}

		else if (what.equals("HELIOS_NEW_EVENT"))
		{
			int eventId = bundle.getInt("arg0");
			String designPath = bundle.getString("arg1");
			String retentionLevel = bundle.getString("arg2");
			com.privera.libhhganalytics.AnalyticsEvent event = analytics.createEvent(designPath, retentionLevel);
			pendingEvents.put(eventId, event);
		}

		else if (what.equals("HELIOS_ADD_EVENT_TRANSACTION"))
		{
			// Each add branch looks the event up first. An id never created, or one already
			// recorded, is skipped without any error.
			int eventId = bundle.getInt("arg0");
			com.privera.libhhganalytics.AnalyticsEvent event = pendingEvents.get(eventId);
			if (event != null)
			{
				String currencyId = bundle.getString("arg1");
				String currencyType = bundle.getString("arg2");
				int delta = bundle.getInt("arg3");
				int balance = bundle.getInt("arg4");
				event.addTransaction(currencyId, currencyType, delta, balance);
			}
		}

		else if (what.equals("HELIOS_ADD_EVENT_PURCHASE"))
		{
			int eventId = bundle.getInt("arg0");
			com.privera.libhhganalytics.AnalyticsEvent event = pendingEvents.get(eventId);
			if (event != null)
			{
				String productId = bundle.getString("arg1");
				// Read as a double, so the sender must put a double. A value stored under another
				// type reads as the default 0.0.
				double price = bundle.getDouble("arg2");
				String currencyType = bundle.getString("arg3");
				event.addPurchase(productId, price, currencyType);
			}
		}

		else if (what.equals("HELIOS_ADD_EVENT_INT_PARAMETER"))
		{
			int eventId = bundle.getInt("arg0");
			com.privera.libhhganalytics.AnalyticsEvent event = pendingEvents.get(eventId);
			if (event != null)
			{
				String key = bundle.getString("arg1");
				int value = bundle.getInt("arg2");
				event.addIntParameter(key, value);
			}
		}

		else if (what.equals("HELIOS_ADD_EVENT_STRING_PARAMETER"))
		{
			int eventId = bundle.getInt("arg0");
			com.privera.libhhganalytics.AnalyticsEvent event = pendingEvents.get(eventId);
			if (event != null)
			{
				String key = bundle.getString("arg1");
				String value = bundle.getString("arg2");
				event.addStringParameter(key, value);
			}
		}

		else if (what.equals("HELIOS_SET_USER_ID"))
		{
			// Each setter stores its value and resends the whole identity. For example, setting
			// the user id and then a Google id sends twice, the second time with the Google link.
			userId = bundle.getString("arg0");
			sendUserIdentity();
		}

		else if (what.equals("HELIOS_SET_KOCHAVA_ID"))
		{
			kochavaId = bundle.getString("arg0");
			sendUserIdentity();
		}

		else if (what.equals("HELIOS_SET_GOOGLE_ID"))
		{
			googleId = bundle.getString("arg0");
			sendUserIdentity();
		}

		else if (what.equals("HELIOS_SET_FACEBOOK_ID"))
		{
			facebookId = bundle.getString("arg0");
			sendUserIdentity();
		}

		else if (what.equals("HELIOS_SET_EMAIL"))
		{
			email = bundle.getString("arg0");
			sendUserIdentity();
		}

		else if (what.equals("HELIOS_RECORD_EVENT"))
		{
			int eventId = bundle.getInt("arg0");
			com.privera.libhhganalytics.AnalyticsEvent event = pendingEvents.get(eventId);
			if (event != null)
			{
				// Recording and then removing frees the id for reuse. A second record with the
				// same id finds nothing and does nothing.
				event.record();
				pendingEvents.remove(eventId);
			}
		}

		Log.d("Horque", "<<< HELIOS >>> consumed: " + what);
		return isQuitMessage;
	}

	/**
	 * If the lookup throws for any reason, the exception is swallowed, adInfo stays null, and the
	 * else branch falls back to an empty id with tracking not limited.
	 */
	private void fetchAdvertisingId()
	{
		AdvertisingIdClient.Info adInfo = null;
		try
		{
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
		}
		catch (Exception e)
		{
		}
		if (adInfo != null)
		{
			adId = adInfo.getId();
			limitAdTracking = adInfo.isLimitAdTrackingEnabled();
		}
		else
		{
			adId = "";
			limitAdTracking = false;
		}
	}

	private void initAnalytics()
	{
		// Runs first so that adId and limitAdTracking are set before setDeviceInfo passes them on.
		fetchAdvertisingId();
		analytics = new com.privera.libhhganalytics.AnalyticsClient(appId, apiKey, context);
		analytics.configure(new int[] { -1, -1, -1, 1, -1 });
		analytics.setDeviceInfo(deviceId, deviceModel, deviceVersion, "Android", adId, limitAdTracking);
		// Sends right away any identity fields set before HELIOS_ON_CREATE, since their setters
		// could not send while the client was missing.
		sendUserIdentity();
		logSettings();
	}

	private void sendUserIdentity()
	{
		if (userId != null)
		{
			// For example, with userId and email set and the rest null, this sends one identity
			// carrying a single "e-mail" link.
			com.privera.libhhganalytics.UserIdentity ident = analytics.identifyUser(userId);
			if (kochavaId != null)
			{
				ident.addLinkedId("Kochava", kochavaId);
			}
			if (googleId != null)
			{
				ident.addLinkedId("Google", googleId);
			}
			if (facebookId != null)
			{
				ident.addLinkedId("Facebook", facebookId);
			}
			if (email != null)
			{
				ident.addLinkedId("e-mail", email);
			}
			ident.send();
		}
	}

	@Override
	public void run()
	{
		// Bundles still queued after a quit are left unprocessed.
		boolean isQuitMessage = false;
		while (!isQuitMessage)
		{
			Bundle bundle = null;
			try
			{
				// If take throws, bundle stays null, and the else below ends the loop after the
				// log line.
				bundle = eventQueue.take();
			}
			catch (Exception e)
			{
				Log.d("Horque", "<<< HELIOS >>> Failed to take task off of queue, aborting thread.");
			}
			if (bundle != null)
			{
				isQuitMessage = handleMessage(bundle);
			}
			else
			{
				isQuitMessage = true;
			}
		}
	}

	private void logSettings()
	{
		Log.d("Helios", "   appId: "+appId);
		// Only whether a key is present is printed, never the key itself.
		Log.d("Helios", "   apiKey: "+(apiKey != null ? "<redacted>" : null));
		Log.d("Helios", "   deviceId: "+deviceId);
		Log.d("Helios", "   deviceModel: "+deviceModel);
		Log.d("Helios", "   deviceVersion: "+deviceVersion);
		Log.d("Helios", "   adId: "+adId);
		Log.d("Helios", "   isLAT: "+limitAdTracking);
	}
}
