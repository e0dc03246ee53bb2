/*
 * Adapts the untyped IWebViewAdListener callbacks to a PendingTask: each method forwards the same
 * JSON params and casts the Object arguments for the web view and activity to WebView and Activity
 * before passing them on. No state is kept besides the delegate.
 */
package com.dralatec.traceback.internal;

import android.app.Activity;
import android.webkit.WebView;

import com.dralatec.traceback.IWebViewAdListener;

import org.json.JSONObject;

final class AdListenerDelegate implements IWebViewAdListener {
    /**
     * Set once by the constructor and must be non-null before any event arrives, since every
     * method dereferences it.
     */
    private PendingTask delegate;

    AdListenerDelegate(final PendingTask delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onAdClicked(final JSONObject params, final Object webView, final Object o, final Object activity) {
        // A non-null argument of the wrong type throws ClassCastException here; null casts succeed
        // and pass straight through.
        this.delegate.onAdClicked(params, (WebView) webView, o, (Activity) activity);
    }

    @Override
    public final void onAdClickedFromJs(final JSONObject params, final Object webView, final Object o, final Object activity) {
        this.delegate.onAdClickedFromJs(params, (WebView) webView, o, (Activity) activity);
    }

    @Override
    public final void onAdClosed(final JSONObject params, final Object webView, final Object activity) {
        this.delegate.onAdClosed(params, (WebView) webView, (Activity) activity);
    }

    @Override
    public final void onAdDisplayed(final JSONObject params, final Object webView, final Object activity) {
        this.delegate.onAdDisplayed(params, (WebView) webView, (Activity) activity);
    }

    @Override
    public final void onAdDisplayedExtra(final JSONObject params, final Object webView, final Object activity) {
        this.delegate.onAdDisplayedExtra(params, (WebView) webView, (Activity) activity);
    }

    @Override
    public final void onCustomEvent(final JSONObject params, final Object webView, final Object activity) {
        this.delegate.onCustomEvent(params, (WebView) webView, (Activity) activity);
    }

    @Override
    public final void onViewAttached(final JSONObject params, final Object webView, final Object activity) {
        this.delegate.onViewAttached(params, (WebView) webView, (Activity) activity);
    }

    @Override
    public final void onWebChromeClientEvent(final JSONObject params, final Object webView, final Object o, final Object activity) {
        // The four-argument events hand over their extra object without any cast.
        this.delegate.onWebChromeClientEvent(params, (WebView) webView, o, (Activity) activity);
    }
}
