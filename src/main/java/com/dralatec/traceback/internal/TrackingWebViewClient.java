/*
 * Follows a WebView's page lifecycle for a WebViewTracker and treats URLs that begin with the
 * tracker's name as messages. onPageStarted and onPageFinished both report the page and toggle the
 * loading flags. shouldOverrideUrlLoading uses those flags and the first original URL seen to mark
 * other navigations as redirects, then decides whether the WebView loads the URL or WebViewHelper
 * handles it.
 */
package com.dralatec.traceback.internal;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralatec.traceback.WebViewClientWrapper;

final class TrackingWebViewClient extends WebViewClient {
    private WebViewTracker owner;
    private boolean pendingNavigation = false;
    private boolean loading = false;
    private boolean pageLoaded = false;
    private String originalUrl = null;

    TrackingWebViewClient(WebViewTracker webViewTracker) {
        this.owner = webViewTracker;
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        this.owner.onPageLoad(webView);
        this.loading = false;
        this.pendingNavigation = false;
        this.pageLoaded = true;
        if (this.originalUrl == null) {
            this.originalUrl = webView.getOriginalUrl();
        }
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        this.owner.onPageLoad(webView);
        this.loading = true;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        return shouldOverrideUrlLoading(view, url);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {

        boolean handled = false;
        // A URL starting with the tracker's name is consumed: the text after the prefix goes to
        // onPageMessage, and returning true stops the WebView from loading it.
        if (url.startsWith(this.owner.name)) {
            this.originalUrl = webView.getOriginalUrl();
            this.owner.onPageMessage(webView, this.owner.name, url.substring(this.owner.name.length()));
            handled = true;
        }
        if (handled) {
            return true;
        }
        if (this.originalUrl == null) {
            this.originalUrl = webView.getOriginalUrl();
        }

        // A navigation counts as a redirect when it arrives during a load that follows a finished
        // page, or when the WebView's original URL differs from the first one recorded.
        boolean redirect = (this.loading && this.pageLoaded)
                || (webView.getOriginalUrl() != null && this.originalUrl != null && !webView.getOriginalUrl().equals(this.originalUrl));
        this.owner.onPageFlag(webView, url, redirect);
        this.pageLoaded = true;
        this.loading = false;
        WebViewClientWrapper wrapper = this.owner.getClientWrapper();
        // When a client other than a plain WebViewClient is wrapped, or tracking is disabled,
        // returning false leaves the URL to the WebView.
        boolean isExternal = wrapper.getWrappedWebViewClient() != null && !wrapper.getWrappedWebViewClient().getClass().equals(WebViewClient.class);
        if (isExternal || !this.owner.enabled) {
            return false;
        }
        return WebViewHelper.openIntentUrl(webView, url);
    }
}
