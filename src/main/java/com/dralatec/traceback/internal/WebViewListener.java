/*
 * Callback interface for WebView page events: a page load, a URL, a URL with a location, and a URL
 * with a flag.
 */
package com.dralatec.traceback.internal;

import android.webkit.WebView;

/**
 * WebView callback
 */
public interface WebViewListener {
    void onPageLoad(WebView payload);

    void onPageUrl(WebView target, String url);

    void onPageMessage(WebView target, String url, String location);

    void onPageFlag(WebView target, String url, boolean flag);
}
