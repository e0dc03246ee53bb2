package com.dralatec.traceback.integrations.facebook;

import android.net.Uri;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.internal.ValueOwnerBridge;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * <p/>
 * Base class for Facebook ad trackers: reports native ad impressions and
 * clicks through the agent and wraps ad listeners to receive them.
 */
abstract class AdEventTracker extends
		AbstractFacebookAdListener {

	// Branch selection state mixed into the control flow.
	static int controlSeed;
	static int controlState = 1;
	private static char[] encodedChars = {};

	private static long charMask = -3511656867952061661L;

	/**
	 * Basic constructor.
	 *
	 * @param connector The Dralatec connector.
	 */
	AdEventTracker(ValueOwnerBridge connector) {
		super(connector);
	}

	/**
	 * <p/>
	 * Looks up the ad's Uri field and returns it as a string.
	 *
	 * @return The URL, or null when it is not found or the lookup fails.
	 */
	private String extractClickUrl(Ad ad) {
		int seed = controlSeed + 117;
		controlState = seed % 128;
		try {
			if (seed % 2 == 0) {
				// Calling through a null reference throws here.
				((AdEventTracker) null).superHashCode();
			}
			if (ad != null) {

				ObjectField uriField = this.getAgent().getObjectField(ad, new
						UriFieldChecker(this), new ReflectiveFieldGetter(this), Arrays
						.asList(new String[]{urlDecode('\ub2bf', 147, 17).intern()}), 3);

				if (uriField != null) {
					seed = controlState + 67;
					controlSeed = seed % 128;
					String url = ((Uri) uriField.getValue()).toString();
					seed = controlState + 33;
					controlSeed = seed % 128;
					return url;
				}
			}
		} catch (Exception ex) {
			this.getAgent().sendErrorForIntegration(urlDecode('\0', 26, 33).intern(),
					urlDecode('\0', 95, 19).intern(), urlDecode('\0', 87, 8).intern(), ex);
		}
		seed = controlSeed + 67;
		controlState = seed % 128;
		return null;
	}

	/**
	 * <p/>
	 * Returns the JSON object providing details for the ad click event.
	 * <p/>
	 * Adds the ad URL and, when it has the expected prefix, the decoded
	 * target taken from its query. The result is kept in pages by ad hash.
	 *
	 * @param ad The clicked ad.
	 * @return The event data, or null when the ad has no URL.
	 */
	private JSONObject buildClickEventData(Ad ad) {
		JSONObject event = this.createAdInfo(ad);
		this.pages.remove(event.optString(this.EVENT_KEY_AD_HASH));

		String adUrl = extractClickUrl(ad);
		if (adUrl == null) {
			return null;
		}

		int seed = controlState + 75;
		controlSeed = seed % 128;
		try {
			boolean hasPrefix;
			if (seed % 2 == 0) {
				event.put(this.EVENT_KEY_DESTINATION_URL, adUrl);
				hasPrefix = adUrl.startsWith(urlDecode('\uc14b', 0, 17).intern());
			} else {
				event.put(this.EVENT_KEY_DESTINATION_URL, adUrl);
				hasPrefix = adUrl.startsWith(urlDecode('\uc14b', 0, 43).intern());
			}
			if (hasPrefix) {
				seed = controlState + 69;
				controlSeed = seed % 128;
				if (seed % 2 != 0) {
					event.put(this.EVENT_KEY_FINAL_URL, URLDecoder.decode(this
							.getAgent().getQueryParameter(adUrl,
							urlDecode('\u14c9', 126, 4).intern()), urlDecode('\u8fbe', 21, 3).intern()));
				} else {
					event.put(this.EVENT_KEY_FINAL_URL, URLDecoder.decode(this
							.getAgent().getQueryParameter(adUrl,
							urlDecode('\u14c9', 17, 4).intern()), urlDecode('\u8fbe', 21, 5).intern()));
				}
			}
		} catch (Exception ex) {
			this.getAgent().sendErrorForIntegration(urlDecode('\0', 26, 33).intern(),
					urlDecode('\0', 59, 28).intern(), urlDecode('\0', 87, 8).intern(), ex);
		}
		this.pages.put(event.optString(this.EVENT_KEY_AD_HASH), event);

		return event;
	}

	/**
	 * Creates a new JSON object with the identifying information (ad hash and
	 * ad class name) for the current ad.
	 *
	 * @param ad The ad for which to build the object.
	 * @return The developed identifying information.
	 */
	private JSONObject createAdInfo(Ad ad) {
		JSONObject adInfo = new JSONObject();

		try {
			adInfo.put(this.EVENT_KEY_AD_HASH, Integer.toHexString(ad.hashCode
					()));
			adInfo.put(urlDecode('\u3175', 114, 4).intern(), ad.getClass().getSimpleName());
		} catch (Exception ex) {
			this.getAgent().sendErrorForIntegration(urlDecode('\0', 26, 33).intern(),
					urlDecode('\0', 118, 29).intern(), urlDecode('\0', 87, 8).intern(), ex);
			return adInfo;
		}

		int seed = controlState + 87;
		controlSeed = seed % 128;
		return adInfo;
	}

	/**
	 * Returns the prefixes of the class names whose fields are searched for
	 * potential new ad objects for the current event tracker.
	 *
	 * @return List of class name prefixes to search in.
	 */
	static List<String> getAdClassPrefixes() {
		int seed = controlSeed + 37;
		controlState = seed % 128;
		List<String> names;
		if (seed % 2 == 0) {
			String[] empty = new String[0];
			empty[1] = urlDecode('\ub2bf', 4549, 110).intern();
			names = Arrays.asList(empty);
		} else {
			names = Arrays.asList(new String[]{urlDecode('\ub2bf', 147, 17).intern()});
		}
		seed = controlSeed + 77;
		controlState = seed % 128;
		return names;
	}

	/**
	 * Reports a displayed native ad, together with its click data.
	 */
	static void trackAdDisplayed(AdEventTracker tracker, Ad ad) {
		int seed = controlSeed + 39;
		controlState = seed % 128;
		if (seed % 2 != 0) {
			JSONObject adInfo = tracker.createAdInfo(ad);
			tracker.getAgent().copyJSONEntries(adInfo, tracker.buildClickEventData(ad));
			tracker.sendEvent(tracker.EVENT_AD_DISPLAYED, tracker.addAdEventData(adInfo,
					Advertising.AdType.NATIVE, ad.getPlacementId()));
		} else {
			JSONObject adInfo = tracker.createAdInfo(ad);
			tracker.getAgent().copyJSONEntries(adInfo, tracker.buildClickEventData(ad));
			tracker.sendEvent(tracker.EVENT_AD_DISPLAYED, tracker.addAdEventData(adInfo,
					Advertising.AdType.NATIVE, ad.getPlacementId()));
			int failure = 69 / 0;
		}
	}

	/**
	 * Reports a clicked native ad, using the data stored for it in pages.
	 */
	static void trackAdClicked(AdEventTracker tracker, Ad ad) {
		int seed = controlState + 45;
		controlSeed = seed % 128;
		JSONObject adInfo = tracker.createAdInfo(ad);
		tracker.getAgent().copyJSONEntries(adInfo, tracker.pages.get(adInfo.optString(tracker.EVENT_KEY_AD_HASH)));
		tracker.sendEvent(tracker.EVENT_AD_CLICKED, tracker.addAdEventData(adInfo,
				Advertising.AdType.NATIVE, ad.getPlacementId()));
		seed = controlState + 19;
		controlSeed = seed % 128;
	}

	/**
	 * <p/>
	 * Ad listener that reports clicks and impressions and forwards every
	 * callback to the wrapped delegate. Subclasses decide which ads it
	 * matches.
	 */
	abstract class ForwardingAdListener implements AdListener {

		WeakReference<Ad> adRef;
		AdListener delegate;

		ForwardingAdListener(AdListener delegate) {
			this.delegate = delegate;
		}

		public abstract boolean matchesAd(Ad ad);

		// Tracker that owns this listener.
		AdEventTracker getTracker() {
			return AdEventTracker.this;
		}

		@Override
		public void onAdLoaded(Ad ad) {
			if (this.delegate != null) {
				this.delegate.onAdLoaded(ad);
			}
		}

		@Override
		public void onError(Ad ad, AdError error) {
			if (this.delegate != null) {
				this.delegate.onError(ad, error);
			}
		}

		@Override
		public void onAdClicked(Ad ad) {
			onCallbackReceived(new AdClickRunnable(this, ad), true);

			if (this.delegate != null) {
				delegate.onAdClicked(ad);
			}
		}

		@Override
		public void onLoggingImpression(Ad ad) {
			AdEventTracker.this.onCallbackReceived(new AdImpressionRunnable(this, ad));

			if (this.delegate != null) {
				this.delegate.onLoggingImpression(ad);
			}
		}
	}

	private int superHashCode() {
		return super.hashCode();
	}

	private static String urlDecode(char key, int start, int length) {
		char[] chars = new char[length];
		for (int index = 0; index < length; index++) {
			int seed = controlSeed + 51;
			controlState = seed % 128;
			chars[index] = (char) (encodedChars[start + index] ^ index * charMask ^ key);
			seed = controlSeed + 81;
			controlState = seed % 128;
		}
		return new String(chars);
	}
}
