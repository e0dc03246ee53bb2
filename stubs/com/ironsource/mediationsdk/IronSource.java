// Stand-in for IronSource's mediation SDK facade (rewarded video and interstitial ads), which
// can't be had here. An ad unit that was initialised loads an ad (posted, as a network load would
// be); a show plays it at once: opened, rewarded and closed. The placements set up for the app are
// read from the system property "ironsource.placements" (comma-separated); any other placement
// fails to show.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.callbacks.la;
import com.ironsource.mediationsdk.callbacks.m;
import com.ironsource.mediationsdk.logger.b_2;
import com.ironsource.mediationsdk.model.l;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

public class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, OFFERWALL, BANNER }

    static final String TAG = "IronSource";
    static final EnumSet<AD_UNIT> initialised = EnumSet.noneOf(AD_UNIT.class);
    static la rewardedVideoListener;
    static m interstitialListener;
    static String userId;
    static boolean rewardedVideoAvailable;
    static boolean interstitialReady;

    static List<String> placements() {
        return Arrays.asList(System.getProperty("ironsource.placements", "DefaultRewardedVideo,DefaultInterstitial").split(","));
    }

    /** onResume (the stand-in's ads show no activity of their own). */
    public static void a(Activity resumed) {
    }

    /** onPause. */
    public static void b(Activity paused) {
    }

    public static void a(la listener) {
        rewardedVideoListener = listener;
    }

    public static void a(m listener) {
        interstitialListener = listener;
    }

    /** Whether the network state is tracked: the stand-in has no network to track. */
    public static void a(Context context, boolean track) {
    }

    /** setUserId. */
    public static void b(String id) {
        userId = id;
    }

    /** A global switch set before init (the stand-in has nothing it changes). */
    public static void b(boolean flag) {
    }

    /** Adapters' debug logging. */
    public static void a(boolean debug) {
        Log.d(TAG, "debug " + debug);
    }

    /** init: every ad unit named starts afresh; a rewarded video starts loading. */
    public static void a(Activity initActivity, String appKey, AD_UNIT... adUnits) {
        Log.d(TAG, "init " + appKey + " user " + userId + " " + Arrays.toString(adUnits));
        initialised.clear();
        initialised.addAll(Arrays.asList(adUnits));
        rewardedVideoAvailable = false;
        interstitialReady = false;
        if (initialised.contains(AD_UNIT.REWARDED_VIDEO)) {
            new Handler(Looper.getMainLooper()).post(new Load(AD_UNIT.REWARDED_VIDEO));
        }
    }

    /** Whether a rewarded video placement is capped: here, not set up for the app. */
    public static boolean a(String placement) {
        // Never reports capping by count or pacing; here only a placement not set up counts as
        // capped.
        return !placements().contains(placement);
    }

    /** Rewarded video available. */
    public static boolean b() {
        return rewardedVideoAvailable;
    }

    /** Shows a rewarded video; when it closes the next one loads. */
    public static void d(String placement) {
        if (!rewardedVideoAvailable || !placements().contains(placement)) {
            rewardedVideoListener.c(new b_2(509, "No ad to show for placement " + placement));
            return;
        }
        // Every callback fires within this call, in this order, before it returns; with the real
        // SDK they come as the ad's own activity opens, plays and closes.
        rewardedVideoAvailable = false;
        rewardedVideoListener.a(false);
        rewardedVideoListener.onRewardedVideoAdOpened();
        rewardedVideoListener.g();
        rewardedVideoListener.b();
        rewardedVideoListener.a(new l(placement));
        rewardedVideoListener.onRewardedVideoAdClosed();
        new Handler(Looper.getMainLooper()).post(new Load(AD_UNIT.REWARDED_VIDEO));
    }

    /** Interstitial ready. */
    public static boolean a() {
        return interstitialReady;
    }

    /** Shows the loaded interstitial; another must be loaded for the next show. */
    public static void c(String placement) {
        if (!interstitialReady || !placements().contains(placement)) {
            interstitialListener.b(new b_2(509, "No interstitial to show for placement " + placement));
            return;
        }
        // As with rewarded video, opened, shown and closed all fire before this call returns.
        interstitialReady = false;
        interstitialListener.e();
        interstitialListener.f();
        interstitialListener.c();
    }

    /** Loads an interstitial. */
    public static void c() {
        if (interstitialListener != null) {
            new Handler(Looper.getMainLooper()).post(new Load(AD_UNIT.INTERSTITIAL));
        }
    }

    /** An ad's load finishing. */
    static class Load implements Runnable {
        final AD_UNIT unit;

        Load(AD_UNIT unit) {
            this.unit = unit;
        }

        @Override
        public void run() {
            // A load of an initialised unit always succeeds, while network loads can also fail for
            // lack of an ad to fill.
            boolean loaded = initialised.contains(unit);
            if (unit == AD_UNIT.REWARDED_VIDEO) {
                rewardedVideoAvailable = loaded;
                rewardedVideoListener.a(loaded);
            } else if (loaded) {
                interstitialReady = true;
                interstitialListener.a();
            } else {
                interstitialListener.a(new b_2(508, "Interstitial was not initialised"));
            }
        }
    }
}
