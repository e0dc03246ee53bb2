/*
 * Reports a banner click for the WebView that a WrappedAdListener holds weakly. Per-view state in
 * the owner is keyed by the view's hex hash code. Closed views are skipped. A pending click URL
 * that passes isValidDecodedUrl is removed without being sent. Otherwise click data is built from
 * a copy of the stored ad event, merged with ad data looked up by its ad hash, and sent as
 * EVENT_AD_CLICKED with the banner type and the page URL.
 */
package com.dralatec.traceback.integrations.facebook;

import android.webkit.WebView;

import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.CallbackSafeRunnable;

import org.json.JSONException;
import org.json.JSONObject;

final class BannerClickRunnable extends CallbackSafeRunnable {

    /**
     * Used twice by decrypt: as the seed for CharShuffler.shuffle and as the multiplier in the
     * per-character XOR.
     */
    private static long key = 7921094324535451099L;

    private BannerAdIntegration.WrappedAdListener holder;

    BannerClickRunnable(BannerAdIntegration.WrappedAdListener holder) {

        this.holder = holder;
    }

    // Decodes an obfuscated string; the first four decoded chars are a key prefix and are dropped.
    private static String decrypt(String data) {

        char[] ca = data != null ? data.toCharArray() : null;

        char[] obfuscator = CharShuffler.shuffle(key, ca);

        for (int i = 4; i < obfuscator.length; ++i) {
            // (i - 4) * key is a long, so the char cast keeps only its low 16 bits. The first four
            // characters are never changed and act as a repeating mask.
            obfuscator[i] = (char) ((obfuscator[i] ^ obfuscator[i % 4]) ^ (i - 4) * key);
        }

        return new String(obfuscator, 4, obfuscator.length - 4);
    }

    @Override
    public void safeRun() {

        // The reference can be cleared once the view is collected, and then no click is reported.
        WebView webView = holder.webViewRef.get();
        if (webView != null) {
            // This string must match the keys used by getClosedViews, getClickUrls and
            // getAdEvents, or every lookup misses.
            String viewUid = Integer.toHexString(webView.hashCode());
            if (!BannerAdIntegration.getClosedViews(holder.owner).contains(viewUid)) {
                if (AbstractFacebookAdListener.isValidDecodedUrl(BannerAdIntegration.getClickUrls(holder.owner).get(viewUid))) {
                    BannerAdIntegration.getClickUrls(holder.owner).remove(viewUid);
                } else {
                    // A copy is edited, so the stored ad event keeps its original entries for
                    // later clicks.
                    JSONObject clickEventData = holder.owner.getAgent().copyJSONObject(BannerAdIntegration.getAdEvents(holder.owner).get(viewUid));
                    // A failed put is ignored, and the event is still sent without that entry.
                    try {
                        clickEventData.put(holder.owner.EVENT_KEY_CLICK_SOURCE, decrypt("").intern());
                        clickEventData.put(holder.owner.EVENT_KEY_CLICK_URL, BannerAdIntegration.getClickUrls(holder.owner).get(viewUid));
                    } catch (JSONException ignored) {
                    }

                    // Ad data is merged only when an entry exists for the event's ad hash.
                    if (holder.owner.adDataByHash.get(clickEventData.optString(holder.owner.EVENT_KEY_AD_HASH)) != null) {
                        holder.owner.getAgent().copyJSONEntries(clickEventData,
                                holder.owner.adDataByHash.get(clickEventData.optString(holder.owner.EVENT_KEY_AD_HASH)));
                    }

                    holder.owner.sendEvent(
                            holder.owner.EVENT_AD_CLICKED,
                            holder.owner.addAdEventData(
                                    clickEventData,
                                    Advertising.AdType.BANNER,
                                    BannerAdIntegration.getPageUrl(holder.owner, webView)
                            )
                    );
                }
            }
        }
    }
}
