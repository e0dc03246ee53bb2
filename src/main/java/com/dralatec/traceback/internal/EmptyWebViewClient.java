/*
 * A WebViewClient that overrides nothing, so every callback keeps the platform's default
 * behaviour.
 */
package com.dralatec.traceback.internal;

import android.webkit.WebViewClient;

final class EmptyWebViewClient extends WebViewClient {
}
