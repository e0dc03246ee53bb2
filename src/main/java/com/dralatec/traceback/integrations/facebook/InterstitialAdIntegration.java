/*
 * Follows Facebook interstitial ads through activity events. On creation it finds the
 * InterstitialAd in the activity, keeps a copy of the event data and the placement id, and swaps
 * the ad's listener on the main thread. On resume it searches the activity for a click url. A
 * display resets the one-click flag and sends the ad data, and a click made while the flag is
 * unset queues DestinationUrlRunnable; reportClick then sets the flag and sends adData with the
 * url. adData, placementId, clickUrl and clickReported describe one ad at a time and are shared
 * with the handlers and runnables through the static accessors.
 */
package com.dralatec.traceback.integrations.facebook;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.internal.ValueOwnerBridge;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;

/**
 * The interstitial ads of Facebook Audience Network, shown in an activity of the ad SDK. When that
 * activity is created, the InterstitialAd behind it is found and its listener wrapped; when it
 * resumes, the url the ad leads to is looked up. A click is reported once per display, with that url.
 * The ad SDK's local broadcasts about an ad ("event:id") are for an {@link ActionReceiver}; their
 * names are among the SDK's hidden strings, so none is registered here.
 */
final class InterstitialAdIntegration extends AbstractFacebookAdListener {
    /**
     * Data of the current ad; it is replaced, not merged, when a new ad activity is created, and
     * reset to empty by clearAdData.
     */
    private JSONObject adData = new JSONObject();
    /**
     * Read from the InterstitialAd when its activity is created; it stays from the previous ad if
     * none is found.
     */
    private String placementId;
    /**
     * The last url found in the ad's activity; dropClickUrl clears it.
     */
    private String clickUrl;
    /**
     * Set by reportClick and cleared by each display, so at most one click is reported between
     * displays.
     */
    private boolean clickReported;

    InterstitialAdIntegration(ValueOwnerBridge connector) {
        super(connector);
    }

    @Override
    public final void setupListeners() {
        // Unlike the banner's, these handlers are registered with registerForEvent rather than the
        // main-thread variant.
        registerForEvent(EVENT_ACTIVITY_CREATED, new ActivityCreatedEventHandler(this));
        registerForEvent(EVENT_ACTIVITY_RESUMED, new ActivityResumedEventHandler(this));
        registerForEvent(EVENT_INTG_AD_DISPLAYED, new AdDisplayedEventHandler(this));
        registerForEvent(EVENT_INTG_AD_DISPLAYED_EXTRA, new ViewabilityEventHandler(this));
    }

    @Override
    public final void register() {
    }

    @Override
    public final void destroy() {
    }

    /** The ad's activity resumed: the url its ad leads to is looked up in it. */
    final void onActivityAvailable(JSONObject data, Activity activity) {
        // The activity is searched twice. The first search uses ContainsFieldChecker with
        // ListenerFieldGetter; the second, tried only when the first finds nothing, uses
        // PrefixFieldChecker with ObjectFieldGetter.
        ObjectField url = getAgent().getObjectField(activity, new ContainsFieldChecker(this), new ListenerFieldGetter(this),
                AdEventTracker.getAdClassPrefixes(), 4);
        if (url == null) {
            url = getAgent().getObjectField(activity, new PrefixFieldChecker(this), new ObjectFieldGetter(this),
                    AdEventTracker.getAdClassPrefixes(), 4);
        }
        // When neither search finds a field, the url found for an earlier activity is kept.
        if (url != null) {
            // The found value is cast to String; a field value of another type throws
            // ClassCastException here.
            clickUrl = (String) url.getValue();
        }
    }

    final void processDisplayedEvent(JSONObject data) {
        // Reset first, so the click after this display is reported even when one was reported for
        // the previous display.
        clickReported = false;
        // The event data is combined with adData through copyJSONEntries, so the display also
        // carries the data kept at activity creation.
        getAgent().copyJSONEntries(adData, data);
        sendEvent(EVENT_AD_DISPLAYED, addAdEventData(adData, Advertising.AdType.INTERSTITIAL, placementId));
    }

    final void processViewableEvent(JSONObject data) {
        // The viewability data only joins adData; nothing is sent until a display, click or
        // impression uses it.
        getAgent().copyJSONEntries(adData, data);
    }

    static JSONObject getAdData(InterstitialAdIntegration listener) {
        return listener.adData;
    }

    static Advertising.AdType getAdType(InterstitialAdIntegration listener) {
        return Advertising.AdType.INTERSTITIAL;
    }

    static String getClickUrl(InterstitialAdIntegration listener) {
        return listener.clickUrl;
    }

    /** The url found is the ad SDK's own, not where the ad leads: it is dropped. */
    static void dropClickUrl(InterstitialAdIntegration listener) {
        listener.clickUrl = null;
    }

    static JSONObject copyAdData(InterstitialAdIntegration listener) {
        return listener.getAgent().copyJSONObject(listener.adData);
    }

    static boolean isClickReported(InterstitialAdIntegration listener) {
        return listener.clickReported;
    }

    /** The ad SDK says the ad is shown. */
    static void reportDisplayed(InterstitialAdIntegration listener) {
        // An empty object adds nothing, so the display sends the adData gathered so far.
        listener.processDisplayedEvent(new JSONObject());
    }

    static String getPlacementId(InterstitialAdIntegration listener) {
        return listener.placementId;
    }

    /** The ad's activity was created: its InterstitialAd's listener is wrapped, its broadcasts heard. */
    static void onAdActivityCreated(InterstitialAdIntegration listener, JSONObject data, Activity activity) {
        // Searches the activity for the InterstitialAd. When none is found, adData and placementId
        // stay those of the previous ad and no listener is swapped.
        ObjectField ad = listener.getAgent().getObjectField(activity, new InterstitialFieldChecker(listener),
                new AdFieldGetter(listener), AdEventTracker.getAdClassPrefixes(), 4);
        if (ad == null) {
            return;
        }
        InterstitialAd interstitial = (InterstitialAd) ad.getValue();
        // adData is replaced with the result of copyJSONObject, so data from an earlier ad is not
        // carried over.
        listener.adData = listener.getAgent().copyJSONObject(data);
        listener.placementId = interstitial.getPlacementId();
        // The first field of type InterstitialAdListener holds the app's listener; it is made
        // accessible here and replaced on the main thread by InterstitialListenerInstaller.
        Field field = listener.getAgent().getFirstFieldOfType(interstitial, InterstitialAdListener.class);
        if (field != null) {
            field.setAccessible(true);
            listener.runOnMainThread(new InterstitialListenerInstaller(listener, field, interstitial));
        }
    }

    /** The ad SDK's broadcast of anything else: the ad's data is sent no more. */
    static void clearAdData(InterstitialAdIntegration listener) {
        listener.adData = new JSONObject();
    }

    /** Reports the click with the url the ad leads to. */
    static void reportClick(InterstitialAdIntegration listener, JSONObject data, Advertising.AdType type, String placementId,
            String url, String clickSource) {
        // A JSONException from put is ignored; the click is still reported, without the url or
        // source.
        try {
            data.put(EVENT_KEY_CLICK_URL, url);
            data.put(EVENT_KEY_CLICK_SOURCE, clickSource);
        } catch (JSONException ignored) {
        }
        // Set before sending, so a second click during the same display skips the url lookup.
        listener.clickReported = true;
        listener.sendEvent(EVENT_AD_CLICKED, listener.addAdEventData(data, type, placementId));
    }

    static void reportImpression(InterstitialAdIntegration listener) {
        // An impression sends adData as stored: nothing is merged in and the click flag is left as
        // it is.
        listener.sendEvent(EVENT_AD_IMPRESSION,
                listener.addAdEventData(listener.adData, Advertising.AdType.INTERSTITIAL, listener.placementId));
    }

    /** The app's listener of the InterstitialAd, told everything. */
    final class ListenerHolder implements InterstitialAdListener {
        /**
         * The app's listener; it may be null, so each forward checks it.
         */
        final InterstitialAdListener adListener;
        final InterstitialAdIntegration owner = InterstitialAdIntegration.this;

        ListenerHolder(InterstitialAdListener adListener) {
            this.adListener = adListener;
        }

        @Override
        public final void onInterstitialDisplayed(Ad ad) {
            if (adListener != null) {
                adListener.onInterstitialDisplayed(ad);
            }
        }

        /** The ad is gone: the app's listener is put back. */
        @Override
        public final void onInterstitialDismissed(Ad ad) {
            // The true argument goes to onCallbackReceived with the runnable; the app's listener
            // hears of the dismissal only after the runnable is handed over.
            onCallbackReceived(new InterstitialAdListenerRunnable(this, ad), true);
            if (adListener != null) {
                adListener.onInterstitialDismissed(ad);
            }
        }

        @Override
        public final void onError(Ad ad, AdError error) {
            if (adListener != null) {
                adListener.onError(ad, error);
            }
        }

        @Override
        public final void onAdLoaded(Ad ad) {
            if (adListener != null) {
                adListener.onAdLoaded(ad);
            }
        }

        @Override
        public final void onAdClicked(Ad ad) {
            // Only the first click of a display starts the url lookup, but the app's listener
            // hears every click.
            if (!clickReported) {
                onCallbackReceived(new DestinationUrlRunnable(this));
            }
            if (adListener != null) {
                adListener.onAdClicked(ad);
            }
        }

        @Override
        public final void onLoggingImpression(Ad ad) {
            if (adListener != null) {
                adListener.onLoggingImpression(ad);
            }
        }
    }

    /** Hears the ad SDK's local broadcasts about one ad ("event:id"). */
    final class ActionReceiver extends BroadcastReceiver {
        /**
         * Names the ad that the broadcasts are about.
         */
        final String receiverId;
        final InterstitialAdIntegration owner = InterstitialAdIntegration.this;

        ActionReceiver(String receiverId) {
            this.receiverId = receiverId;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // The intent and context are handed to AdActionReceiverRunnable through the same
            // callback path as the listener events.
            onCallbackReceived(new AdActionReceiverRunnable(this, intent, context));
        }
    }
}
