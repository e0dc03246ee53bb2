/*
 * Installs wrapper clients on a WebView: a ClientWrapper around the view's current WebViewClient
 * with the SDK's client in front, and a SafeWebChromeClient built from the current chrome client
 * and the SDK's one. Both setters read the current client with getWebViewClient or
 * getWebChromeClient, which exist only from API 26, and they do nothing before that or once the
 * view is collected. The binder remembers its ClientWrapper, so isViewClientSet can tell by
 * identity whether the view still uses it.
 */
package com.dralatec.traceback.internal;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralatec.traceback.WebViewClientWrapper;

import java.lang.ref.WeakReference;

/**
 * Puts the SDK's clients on an ad WebView beside the app's: the SDK's client hears of each page
 * first, the app's one answers. The app's clients are read through the public getters, so on
 * Android before 8.0 the WebView is left alone. The view is held weakly: trackers are kept per view.
 */
final class WebViewBinder {
    /**
     * Weak, so the binder alone does not keep the WebView alive; every use goes through getView
     * and checks for null.
     */
    private final WeakReference<WebView> view;
    /**
     * Null until setWebViewClient succeeds, and it stays null on Android before 8.0.
     */
    private ClientWrapper viewClient;

    WebViewBinder(WebView view) {
        this.view = new WeakReference<WebView>(view);
    }

    /**
     * Null once the WebView has been garbage collected.
     */
    final WebView getView() {
        return view.get();
    }

    final void setWebViewClient(WebViewClient client) {
        WebView webView = getView();
        if (webView != null && Build.VERSION.SDK_INT >= 26) {
            // Calling this twice wraps the first wrapper in a second one, because the view's
            // current client is then the earlier ClientWrapper; the field follows the newest.
            viewClient = new ClientWrapper(webView.getWebViewClient(), client);
            webView.setWebViewClient(viewClient);
        }
    }

    final void setWebChromeClient(WebChromeClient client) {
        WebView webView = getView();
        if (webView != null && Build.VERSION.SDK_INT >= 26) {
            // No reference to this wrapper is kept, so unlike the view client it cannot be checked
            // later.
            webView.setWebChromeClient(new SafeWebChromeClient(webView.getWebChromeClient(), client));
        }
    }

    /** Whether the WebView still has the SDK's client (the app may have set another since). */
    final boolean isViewClientSet() {
        WebView webView = getView();
        // Identity check against the stored wrapper, so it turns false as soon as anything else
        // becomes the view's client, and also once the view is gone.
        return viewClient != null && webView != null && webView.getWebViewClient() == viewClient;
    }

    final WebViewClientWrapper getViewClientWrapper() {
        // Null before the first successful setWebViewClient.
        return viewClient;
    }

    /** The SDK's client first, its failures caught; then the app's client, whose answer counts. */
    static final class ClientWrapper extends WebViewClient implements WebViewClientWrapper {
        private final WebViewClient wrapped;
        private final WebViewClient primary;

        ClientWrapper(WebViewClient wrapped, WebViewClient primary) {
            // A missing app client becomes a plain WebViewClient, so every forwarded call below
            // has a target and gets the platform's default behaviour.
            this.wrapped = wrapped != null ? wrapped : new WebViewClient();
            this.primary = primary;
        }

        @Override
        public final WebViewClient getWrappedWebViewClient() {
            // Returns the app's client, or the plain WebViewClient made when there was none.
            return wrapped;
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The SDK's client is guarded, so a RuntimeException there is logged and the app's
            // client still hears of the page start; an exception from the app's client is not
            // caught.
            try {
                primary.onPageStarted(view, url, favicon);
            } catch (RuntimeException e) {
                ErrorReporter.logError("WebViewBinder", "onPageStarted failed", e, false);
            }
            wrapped.onPageStarted(view, url, favicon);
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            // Same order and guard as onPageStarted.
            try {
                primary.onPageFinished(view, url);
            } catch (RuntimeException e) {
                ErrorReporter.logError("WebViewBinder", "onPageFinished failed", e, false);
            }
            wrapped.onPageFinished(view, url);
        }

        /** A url the SDK's client takes (its script's messages) goes no further. */
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A true from the SDK's client ends the decision and the app's client is never asked;
            // a false or a caught exception falls through, and the app's answer is returned.
            try {
                if (primary.shouldOverrideUrlLoading(view, url)) {
                    return true;
                }
            } catch (RuntimeException e) {
                ErrorReporter.logError("WebViewBinder", "shouldOverrideUrlLoading failed", e, false);
            }
            return wrapped.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The overload that takes a WebResourceRequest uses the same precedence: a true from
            // the SDK's client wins, and otherwise the app's client decides.
            try {
                if (primary.shouldOverrideUrlLoading(view, request)) {
                    return true;
                }
            } catch (RuntimeException e) {
                ErrorReporter.logError("WebViewBinder", "shouldOverrideUrlLoading failed", e, false);
            }
            return wrapped.shouldOverrideUrlLoading(view, request);
        }

        // The rest is the app's client's alone.

        @Override
        public final void onLoadResource(WebView view, String url) {
            wrapped.onLoadResource(view, url);
        }

        @Override
        public final void onPageCommitVisible(WebView view, String url) {
            wrapped.onPageCommitVisible(view, url);
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // If the app's client returns null, which the default client always does, the WebView
            // loads the request itself.
            return wrapped.shouldInterceptRequest(view, url);
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return wrapped.shouldInterceptRequest(view, request);
        }

        @Override
        public final void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
            wrapped.onTooManyRedirects(view, cancelMsg, continueMsg);
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            wrapped.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            wrapped.onReceivedError(view, request, error);
        }

        @Override
        public final void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            wrapped.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public final void onFormResubmission(WebView view, Message dontResend, Message resend) {
            wrapped.onFormResubmission(view, dontResend, resend);
        }

        @Override
        public final void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            wrapped.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The SSL decision is left to the app's client; the default WebViewClient cancels the
            // load.
            wrapped.onReceivedSslError(view, handler, error);
        }

        @Override
        public final void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
            wrapped.onReceivedClientCertRequest(view, request);
        }

        @Override
        public final void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            // HTTP auth works the same way; the default WebViewClient cancels the request.
            wrapped.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public final boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return wrapped.shouldOverrideKeyEvent(view, event);
        }

        @Override
        public final void onUnhandledKeyEvent(WebView view, KeyEvent event) {
            wrapped.onUnhandledKeyEvent(view, event);
        }

        @Override
        public final void onScaleChanged(WebView view, float oldScale, float newScale) {
            wrapped.onScaleChanged(view, oldScale, newScale);
        }

        @Override
        public final void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
            wrapped.onReceivedLoginRequest(view, realm, account, args);
        }

        @Override
        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // The boolean tells the platform whether the loss of the render process was handled;
            // the default WebViewClient returns false, and the platform then ends the app's
            // process.
            return wrapped.onRenderProcessGone(view, detail);
        }
    }
}
