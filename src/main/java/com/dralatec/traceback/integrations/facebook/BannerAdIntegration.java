/*
 * Follows Facebook banner ads through the events of their WebViews. An attach event stores the
 * WebView's data and posts AdListenerInjectRunnable to the main thread; a close event forgets the
 * data and marks the WebView closed. All per-banner state lives in maps and a set keyed by the
 * WebView's hash code in hex. The wrapped listener records the click url under the same key before
 * handing the click on as a runnable, and destroy empties every collection.
 */
package com.dralatec.traceback.integrations.facebook;

import android.view.View;
import android.view.ViewParent;
import android.webkit.WebView;

import com.dralatec.traceback.internal.ValueOwnerBridge;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The banner ads (AdView) of Facebook Audience Network. A banner shows in a WebView: when one is
 * attached, the listener of its AdView is wrapped, so that a click is reported with the url found
 * in the ad; a closed banner's WebView reports no more clicks. Data is kept by WebView (its hash).
 */
final class BannerAdIntegration extends AbstractFacebookAdListener {
    /**
     * Click url per WebView key; it is written on each click and removed when the banner closes.
     */
    private final Map<String, String> clickUrls = new HashMap<String, String>();
    /**
     * Keys of WebViews whose banner closed; a later attach of the same WebView takes its key out
     * again.
     */
    private final Set<String> closedViews = new HashSet<String>();
    /**
     * The attach event's data per WebView key, kept until the banner closes.
     */
    private final Map<String, JSONObject> adEvents = new HashMap<String, JSONObject>();
    /**
     * Keyed the same way; within this class it is only emptied, by destroy.
     */
    final Map<String, JSONObject> adDataByHash = new HashMap<String, JSONObject>();

    BannerAdIntegration(ValueOwnerBridge connector) {
        super(connector);
    }

    @Override
    public final void setupListeners() {
        // Both handlers are registered to run on the main thread, where the attach step also posts
        // its listener injection.
        registerForEventOnMainThread(EVENT_INTG_WEBVIEW_ATTACHED, new WebViewAttachEvent(this));
        registerForEventOnMainThread(EVENT_INTG_AD_CLOSED, new AdClosedEvent(this));
    }

    @Override
    public final void register() {
    }

    /**
     * Empties all per-WebView state; listeners already wrapped keep their WebView references and
     * can still write clickUrls afterwards.
     */
    @Override
    public final void destroy() {
        clickUrls.clear();
        closedViews.clear();
        adEvents.clear();
        adDataByHash.clear();
    }

    /**
     * The key is the hash code in hex: a hashCode of 255 gives "ff". Two live WebViews with equal
     * hash codes would share every entry.
     */
    private static String uid(WebView webView) {
        return Integer.toHexString(webView.hashCode());
    }

    /** The page the banner shows. */
    static String getPageUrl(BannerAdIntegration listener, WebView webView) {
        // The listener argument is not used; the url is whatever the WebView currently shows.
        return webView.getUrl();
    }

    /**
     * Static accessors like this one give the package's helper runnables the live collections, not
     * copies, so any change they make shows here.
     */
    static Map<String, String> getClickUrls(BannerAdIntegration listener) {
        return listener.clickUrls;
    }

    static Set<String> getClosedViews(BannerAdIntegration listener) {
        return listener.closedViews;
    }

    static Map<String, JSONObject> getAdEvents(BannerAdIntegration listener) {
        return listener.adEvents;
    }

    /** The AdView that holds the WebView, or null. */
    static AdView findAdView(WebView webView) {
        // Walks up the parents while they are Views that are not an AdView. Reaching a parent that
        // is not a View, such as the hierarchy's root, or reaching no parent ends the walk with
        // null.
        ViewParent parent = webView.getParent();
        while (parent instanceof View && !(parent instanceof AdView)) {
            parent = parent.getParent();
        }
        return parent instanceof AdView ? (AdView) parent : null;
    }

    /** A banner's WebView was attached: its data is kept and its AdView's listener wrapped. */
    static void onWebViewAttached(BannerAdIntegration listener, JSONObject data, WebView webView) {
        // A re-attached WebView gets fresh data and leaves the closed set, so its clicks are
        // reported again.
        listener.adEvents.put(uid(webView), data);
        listener.closedViews.remove(uid(webView));
        // The listener swap is posted rather than done here.
        listener.runOnMainThread(new AdListenerInjectRunnable(listener, webView));
    }

    static void markClosed(BannerAdIntegration listener, JSONObject data, WebView webView) {
        // The data and click url are removed, and the key joins the closed set so later steps can
        // tell that the banner is gone.
        listener.adEvents.remove(uid(webView));
        listener.clickUrls.remove(uid(webView));
        listener.closedViews.add(uid(webView));
    }

    /** The AdView's own listener, told everything; a click is reported on the connector thread. */
    final class WrappedAdListener implements AdListener {
        /**
         * The AdView's former listener; it may be null, so every forward checks it.
         */
        private final AdListener delegate;
        /**
         * Held weakly so the listener does not keep a removed WebView alive; once the WebView is
         * collected, clicks store no url entry.
         */
        final WeakReference<WebView> webViewRef;
        final BannerAdIntegration owner = BannerAdIntegration.this;

        WrappedAdListener(AdListener delegate, WebView webView) {
            this.delegate = delegate;
            this.webViewRef = new WeakReference<WebView>(webView);
        }

        @Override
        public final void onError(Ad ad, AdError error) {
            if (delegate != null) {
                delegate.onError(ad, error);
            }
        }

        @Override
        public final void onAdLoaded(Ad ad) {
            if (delegate != null) {
                delegate.onAdLoaded(ad);
            }
        }

        @Override
        public final void onAdClicked(Ad ad) {
            WebView webView = webViewRef.get();
            if (webView != null) {
                // The url is stored before the click runnable is queued, under the same key the
                // collections use; findFieldValue comes from the parent class.
                clickUrls.put(uid(webView), findFieldValue(ad));
            }
            onCallbackReceived(new BannerClickRunnable(this));
            // The original listener is told only after the click has been recorded.
            if (delegate != null) {
                delegate.onAdClicked(ad);
            }
        }

        @Override
        public final void onLoggingImpression(Ad ad) {
            if (delegate != null) {
                delegate.onLoggingImpression(ad);
            }
        }
    }
}
