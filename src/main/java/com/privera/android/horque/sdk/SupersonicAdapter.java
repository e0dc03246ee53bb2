/*
 * Connects native messages to the IronSource SDK for rewarded video and interstitial ads. onCreate
 * stores the activity and registers the adapter as a bundle handler. handle then maps keyword
 * bundles to initialize, availability checks and show calls, answering through PostNativeResult or
 * native messages. Later the SDK invokes the listener methods, and several of them become native
 * messages such as SUPERSONIC_VIDEO_WATCHED. initialize needs onCreate to have run first, because
 * it uses the stored activity.
 */
package com.privera.android.horque.sdk;

import android.os.Bundle;
import android.util.Log;

import com.privera.android.horque.BundleHandler;
import com.privera.android.horque.GameConfig;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.NativeBindings;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.callbacks.la;
import com.ironsource.mediationsdk.callbacks.m;

public class SupersonicAdapter implements BundleHandler, la, m {
	
	private final String tag = "HHSUPERSONIC";
	/**
	 * Final and true, so every log helper writes; setting it to false silences all three.
	 */
	private final boolean debugEnabled = true;
	
	private void logDebug(String message)
	{
		if (!debugEnabled) return;
		Log.d(tag, message);
	}

	private void logError(String message)
	{
		if (!debugEnabled) return;
		Log.e(tag, message);
	}

	private void logWarning(String message)
	{
		if (!debugEnabled) return;
		Log.w(tag, message);
	}
	
	
	// Adapter Initialization
	public void onCreate(HorqueActivity activity, Bundle savedInstanceState) {
		logDebug("AndroidSupersonic.OnCreate()");
		mActivity = activity;
		mActivity.addBundleHandler(this);
	}
	
	/**
	 * Set in onCreate. detachFromActivity, onResume, onPause and initialize all read it.
	 */
	private HorqueActivity mActivity = null;
	/**
	 * Set only at the end of a completed initialize and never cleared, so later calls return early
	 * without registering or starting again.
	 */
	private boolean initialized = false;
	
	public void detachFromActivity()
	{
		// Requires onCreate to have run; with a null mActivity this throws NullPointerException.
		mActivity.removeBundleHandler(this);
	}
	
	public void onResume()
	{
		IronSource.a(mActivity);
	}
	
	public void onPause()
	{
		IronSource.b(mActivity);
	}
	
	public void initialize(String userToken)
	{
		logDebug("AndroidSupersonic.Init()");

		// if already initialized, no need to initialize again
		if (initialized) {
			logDebug("Already initialized");
			return; 
		}
		
		// The key is chosen before the null check but used only after it; on the dev server the
		// dev key replaces the production key.
		String appKey = GameConfig.IRONSOURCE_APP_KEY; // Production
		if(NativeBindings.IsDevServer()) appKey = GameConfig.IRONSOURCE_DEV_APP_KEY; // Dev server
		
		// Returns without setting initialized, so a later SUPERSONIC_INIT sent after onCreate can
		// still succeed.
		if (mActivity == null)
		{
			logDebug("AndroidSupersonic.Init() - FAILED mActivity == null");
			return;
		}
		
		// Register our callback handlers.
		IronSource.a((la)this);
		// The casts select the overload for each listener interface, since this class implements
		// both la and m.
		IronSource.a((m)this);
		IronSource.a(mActivity, true);
		
		// Initialize with the current logged on user's ID, if exists.
		if(userToken != null && !userToken.isEmpty()){
			IronSource.b(userToken);
			logDebug("IronSource.setUserId: " + userToken);
		}

		IronSource.b(true);

		// Initialize the rewarded video and interstitial ad units.
		IronSource.a(mActivity, appKey, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL);

		initialized = true;

		// Runs only on the dev server, after the main start call.
		if(NativeBindings.IsDevServer())
		{
			// Extra SDK setup on the dev server.
			com.ironsource.mediationsdk.c.b_2.a(mActivity);

			IronSource.a(true);
		}
	}


	// Application Bridge
	@Override
	public boolean handle(Bundle messageBuffer) {

		//Send over a "what" message, an optional list of parameters, and we will find it and handle it here.
		String messageKeyword = messageBuffer.getString("what");
		// A bundle without "what" returns false, as any unknown keyword does.
		if (messageKeyword == null) return false;

		boolean hasMessage = true;
		switch (messageKeyword)
		{
			case "SUPERSONIC_INIT":
				logDebug("Init");
				initialize(messageBuffer.getString("arg0"));
				break;
			case "SUPERSONIC_CACHE_VIDEO":
				String videoPlacement = messageBuffer.getString("arg0");
				logDebug("Cache Video: " + videoPlacement);
				// Replies at once with VIDEO_CACHED or VIDEO_CACHE_FAILED. The IronSource.a check
				// runs first, so a true result there reports failure even when IronSource.b is
				// true.
				if(IronSource.a(videoPlacement)) // Capped
				{
					logWarning("Cache FAILED - CAPPED");
					NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_CACHE_FAILED");
				}
				else
				{
					if(IronSource.b())
					{
						logDebug("Video Cached");
						NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_CACHED");
					}
					else
					{
						logWarning("Cache FAILED - No Video");
						NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_CACHE_FAILED");
					}
				}
				break;
			case "SUPERSONIC_IS_CACHING_VIDEO":
				logDebug("Is Caching Video : always false");
				NativeBindings.PostNativeResult(false);
				break;
			case "SUPERSONIC_IS_VIDEO_AVAILABLE":
				logDebug("Is Video Available");
				// Availability is read from IronSource.b on every request and posted as a result.
				// SUPERSONIC_SHOW_VIDEO runs the same check.
				final boolean isVideoAvailable = IronSource.b();
				logDebug("Available: " + isVideoAvailable);
				NativeBindings.PostNativeResult(isVideoAvailable);
				break;
			case "SUPERSONIC_SHOW_VIDEO":
				final String showVideoPlacement = messageBuffer.getString("arg0");
				logDebug("Show Video: " + showVideoPlacement);
				// When the check fails, SUPERSONIC_VIDEO_ERROR is sent, which is the same message
				// the show-failure callback c sends, so native code sees both cases alike.
				if(IronSource.b())
					IronSource.d(showVideoPlacement);
				else
				{
					logError("Tried to show Video when not available!");
					NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_ERROR");
				}
				break;
			case "SUPERSONIC_IS_INTERSTITIAL_AVAILABLE":
				logDebug("Is Interstitial Available");
				final boolean isInterstitialAvailable = IronSource.a();
				logDebug("Available: " + isInterstitialAvailable);
				NativeBindings.PostNativeResult(isInterstitialAvailable);
				break;
			case "SUPERSONIC_SHOW_INTERSTITIAL":
				final String showInterstitialPlacement = messageBuffer.getString("arg0");
				logDebug("Show Interstitial: " + showInterstitialPlacement);
				// When no interstitial is available, SUPERSONIC_INTERSTITIAL_CLOSED is sent, the
				// same message a real close (c) and a show failure (b with an error) send.
				if(IronSource.a())
					IronSource.c(showInterstitialPlacement);
				else
				{
					logError("Tried to show Interstitial when not available!");
					NativeBindings.SendNativeMessage("SUPERSONIC_INTERSTITIAL_CLOSED");
				}
				break;
			case "SUPERSONIC_LOAD_INTERSTITIAL":
				logDebug("Load Interstitial");
				// No reply is sent here. SUPERSONIC_INTERSTITIAL_LOADED or
				// SUPERSONIC_INTERSTITIAL_LOAD_FAILED comes only from the callbacks a() and
				// a(error).
				IronSource.c();
				break;
			default:
				hasMessage = false;
		}
		return hasMessage;
	}

	
	// Callback Overrides
	@Override 
	public void onRewardedVideoAdOpened() 
	{
		logDebug("onRewardedVideoAdOpened");		
		// Pairs with the SUPERSONIC_VIDEO_ENDED message that onRewardedVideoAdClosed sends.
		NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_BEGIN");
	}

	@Override 
	public void onRewardedVideoAdClosed() 
	{
		logDebug("onRewardedVideoAdClosed");		
		NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_ENDED");
	}

	@Override 
	public void a(boolean available) 
	{
		// Availability changes are only logged; native code learns availability by sending
		// SUPERSONIC_IS_VIDEO_AVAILABLE.
		logDebug("onVideoAvailabilityChanged: " + available);
	}

	@Override 
	public void g()
	{
		logDebug("onVideoStart");
	}

	@Override 
	public void b()
	{
		logDebug("onVideoEnd");
	}

	@Override 
	public void a(com.ironsource.mediationsdk.model.l placement) 
	{
		logDebug("onRewardedVideoAdRewarded: " + placement);
		// The only callback that sends SUPERSONIC_VIDEO_WATCHED; the placement is only logged.
		NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_WATCHED");
	}

	@Override 
	public void b(com.ironsource.mediationsdk.model.l placement)
	{
		logDebug("onRewardedVideoAdClicked: " + placement);
		NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_CLICKTHROUGH");
	}

	@Override 
	public void c(com.ironsource.mediationsdk.logger.b_2 ironSourceError)
	{
		logError("onRewardedVideoShowFail: " + ironSourceError);
		NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_ERROR");
	}

	@Override
	public void a() {
		logDebug("onInterstitialReady");
		// The overloads of a are told apart by their parameters: none here, and a boolean, a
		// placement or an error in the others.
		NativeBindings.SendNativeMessage("SUPERSONIC_INTERSTITIAL_LOADED");
	}

	@Override
	public void a(com.ironsource.mediationsdk.logger.b_2 ironSourceError) {
		logError("onInterstitialLoadFailed: " + ironSourceError);
		NativeBindings.SendNativeMessage("SUPERSONIC_INTERSTITIAL_LOAD_FAILED");
	}

	@Override
	public void e() {
		// e, f, d, g and b() only log and send nothing to native code.
		logDebug("onInterstitialAdOpened");
	}

	@Override
	public void c() {
		logDebug("onInterstitialAdClosed");
		NativeBindings.SendNativeMessage("SUPERSONIC_INTERSTITIAL_CLOSED");
	}

	@Override
	public void f() {
		logDebug("onInterstitialAdShowSucceeded");
	}

	/**
	 * A failed show ends the interstitial for native code, as a close does.
	 */
	@Override
	public void b(com.ironsource.mediationsdk.logger.b_2 ironSourceError) {
		logError("onInterstitialAdShowFailed: " + ironSourceError);
		NativeBindings.SendNativeMessage("SUPERSONIC_INTERSTITIAL_CLOSED");
	}

	@Override
	public void d() {
		logDebug("onInterstitialAdClicked");
	}
}
