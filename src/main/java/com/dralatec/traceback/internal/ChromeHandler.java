/*
 * A package-private WebChromeClient that overrides nothing, so every callback keeps the platform
 * default.
 */
package com.dralatec.traceback.internal;

import android.webkit.WebChromeClient;

final class ChromeHandler extends WebChromeClient {
}
