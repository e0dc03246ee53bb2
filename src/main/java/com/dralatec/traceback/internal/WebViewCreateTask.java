/*
 * Builds a WebView for a JsWebView from the given context and stores it on that JsWebView, both
 * through JsWebView's static helpers.
 */
package com.dralatec.traceback.internal;

import android.content.Context;

import com.dralatec.traceback.SafeRunnable;

/**
 * Makes the hidden WebView of a {@link JsWebView}, on the main thread.
 */
final class WebViewCreateTask extends SafeRunnable {
    private final JsWebView owner;
    private final Context context;

    WebViewCreateTask(JsWebView owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public final void safeRun() {
        // The view is stored only after newWebView returns; if that call throws, nothing is
        // stored.
        JsWebView.setWebView(owner, JsWebView.newWebView(owner, context));
    }
}
