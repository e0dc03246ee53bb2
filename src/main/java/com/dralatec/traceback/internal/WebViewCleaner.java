/*
 * Tears down the WebView held by a JsWebView. If one is present it removes a JavaScript interface,
 * loads a URL, stops loading and frees memory on older API levels. It then clears history, removes
 * child views, destroys the drawing cache and the view, and drops the holder's reference. The
 * interface name and the URL are built with decode.
 */
package com.dralatec.traceback.internal;

import android.os.Build;

import com.dralatec.traceback.SafeRunnable;

final class WebViewCleaner extends SafeRunnable {
    WebViewCleaner(JsWebView jsWebView) {
        this.webHolder = jsWebView;
    }

    @Override
    public final void safeRun() {
        // The reference is cleared at the end, so running this again does nothing.
        if (JsWebView.getWebView(this.webHolder) != null) {
            JsWebView.getWebView(this.webHolder).removeJavascriptInterface(decode("", 13, (byte) 66).intern());
            JsWebView.getWebView(this.webHolder).loadUrl(decode("", 11, (byte) 29).intern());
            JsWebView.getWebView(this.webHolder).stopLoading();
            // The chars differ only when SDK_INT is below 19, so freeMemory is called only on
            // those levels.
            if ((Build.VERSION.SDK_INT < 19 ? ' ' : 'I') != 'I') {
                JsWebView.getWebView(this.webHolder).freeMemory();
            }
            JsWebView.getWebView(this.webHolder).clearHistory();
            JsWebView.getWebView(this.webHolder).removeAllViews();
            JsWebView.getWebView(this.webHolder).destroyDrawingCache();
            JsWebView.getWebView(this.webHolder).destroy();
            // The reference is nulled after destroy, so the destroyed view is not used again.
            JsWebView.setWebView(this.webHolder, null);
        }
    }

    /**
     * decode reads this table and this width but never changes them.
     */
    private static char[] keyChars = {};
    private static char xorKey = 4;

    // Decodes a string by substituting its character pairs through the key table.
    private static String decode(String content, int count, byte xorValue) {
        char[] source = content != null ? content.toCharArray() : null;
        char[] table = keyChars;
        char width = xorKey;
        char[] out = new char[count];
        // With an odd count, the last char is decoded alone by subtracting xorValue, and the loop
        // handles only full pairs; for count 13, out[12] comes from source[12] and pairs cover
        // indices 0 to 11.
        if (count % 2 != 0) {
            count--;
            out[count] = (char) (source[count] - xorValue);
        }

        if (count > 1) {
            for (int idx = 0; idx < count; idx += 2) {
                char first = source[idx];
                int nextIndex = idx + 1;
                char second = source[nextIndex];
                // A pair of equal chars is only shifted down by xorValue.
                if (first == second) {
                    out[idx] = (char) (first - xorValue);
                    out[nextIndex] = (char) (second - xorValue);
                    continue;
                }
                // IntMath.divide and IntMath.remainder split each char by width into two parts
                // that index into the table.
                int h = IntMath.divide(first, width);
                int k = IntMath.remainder(first, width);
                int l = IntMath.divide(second, width);
                int m = IntMath.remainder(second, width);

                // When the remainders match, each char takes IntMath.ringPrevious of its quotient
                // and keeps its remainder.
                if (k == m) {
                    int previousH = IntMath.ringPrevious(h, width);
                    int previousL = IntMath.ringPrevious(l, width);
                    out[idx] = table[IntMath.multiplyAdd(previousH, k, width)];
                    out[nextIndex] = table[IntMath.multiplyAdd(previousL, m, width)];
                } else if (h != l) {
                    out[idx] = table[IntMath.multiplyAdd(h, m, width)];
                    out[nextIndex] = table[IntMath.multiplyAdd(l, k, width)];
                } else {
                    // When the quotients match, each char keeps its quotient and takes
                    // IntMath.ringPrevious of its remainder.
                    int previousK = IntMath.ringPrevious(k, width);
                    int previousM = IntMath.ringPrevious(m, width);
                    out[idx] = table[IntMath.multiplyAdd(h, previousK, width)];
                    out[nextIndex] = table[IntMath.multiplyAdd(l, previousM, width)];
                }
            }
        }
        return new String(out);
    }

    private JsWebView webHolder;
}
