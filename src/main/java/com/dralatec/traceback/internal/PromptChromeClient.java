/*
 * Links a WebView's JavaScript prompts and load progress to a WebViewTracker. The message text of
 * each prompt goes to onPageUrl, and the prompt is confirmed without a dialog. onPageLoad fires
 * the first time progress reaches 100.
 */
package com.dralatec.traceback.internal;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class PromptChromeClient extends WebChromeClient {
    private WebViewTracker tracker;
    private boolean loadFinished;

    PromptChromeClient(WebViewTracker tracker) {
        super();
        this.loadFinished = false;
        this.tracker = tracker;
    }

    @Override
    public final boolean onJsPrompt(WebView webView, String url, String info, String defaultValue, JsPromptResult result) {
        this.tracker.onPageUrl(webView, info);
        // Returning true after confirm() marks the prompt as handled, so the page gets no dialog.
        result.confirm();
        return true;
    }

    @Override
    public final void onProgressChanged(WebView webView, int progress) {
        // loadFinished is never reset, so later loads in this client do not call onPageLoad again.
        if(progress == 100 && !this.loadFinished) {
            this.loadFinished = true;
            this.tracker.onPageLoad(webView);
        }
    }
}
