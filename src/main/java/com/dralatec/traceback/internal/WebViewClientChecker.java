/*
 * Accepts a field only when its declared type is exactly WebViewClient, so fields typed as a
 * subclass such as EmptyWebViewClient do not match.
 */
package com.dralatec.traceback.internal;

import android.webkit.WebViewClient;

import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

final class WebViewClientChecker implements ObjectFieldChecker {
    @Override
    public final boolean check(ObjectField objectField) {
        return WebViewClient.class.equals(objectField.getField().getType());
    }
}
