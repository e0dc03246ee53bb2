/*
 * Finds the Facebook AdView behind a WebView and uses reflection to replace its current AdListener
 * with a WrappedAdListener built around it. If no AdView is found, nothing happens.
 */
package com.dralatec.traceback.integrations.facebook;

import android.webkit.WebView;

import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.dralatec.traceback.SafeRunnable;

import java.lang.reflect.Field;

final class AdListenerInjectRunnable extends SafeRunnable {

    private BannerAdIntegration owner;

    private WebView webView;

    AdListenerInjectRunnable(BannerAdIntegration owner, WebView webView) {

        this.owner = owner;
        this.webView = webView;
    }

    @Override
    public void safeRun() throws Exception {

        AdView adView = BannerAdIntegration.findAdView(webView);
        if (adView != null) {
            // The listener is read from the first AdListener-typed field because the view is not
            // asked for it directly; setAccessible allows reading it even when the field is
            // private.
            Field f = owner.getAgent().getFirstFieldOfType(adView, AdListener.class);
            f.setAccessible(true);
            AdListener listener = (AdListener) f.get(adView);
            // This check stops a listener from being wrapped twice when the runnable runs more
            // than once for the same view.
            if (!(listener instanceof BannerAdIntegration.WrappedAdListener)) {
                adView.setAdListener(owner.new WrappedAdListener(listener, webView));
            }
        }
    }
}
