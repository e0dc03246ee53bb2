package com.dralatec.traceback.internal;

import android.text.TextUtils;
import android.webkit.WebView;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.SafeRunnable;

import java.util.UUID;

final class JsLoadRunnable extends SafeRunnable {
    private JsWebView bridge;
    private JsCallback callback;
    private String url;

    JsLoadRunnable(JsWebView bridge, String url, JsCallback callback) {
        this.bridge = bridge;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public final void safeRun() {
        if (!TextUtils.isEmpty(url)) {
            int loadStep = stepB + 73;
            stepA = loadStep % 128;
            sent: {
                String callbackKey;
                if (loadStep % 2 == 0) {
                    callbackKey = UUID.randomUUID().toString();
                    bridge.callbacks.put(callbackKey, callback);
                    if (bridge.webView == null) {
                        break sent;
                    }
                } else {
                    callbackKey = UUID.randomUUID().toString();
                    bridge.callbacks.put(callbackKey, callback);
                    WebView view = bridge.webView;
                    // throws NullPointerException on this path
                    int trap = ((Object[]) null).length;
                    if (view == null) {
                        break sent;
                    }
                }
                bridge.webView.loadUrl(transform("", 11, (byte) 9).intern() + JsWebView.buildCallScript(callbackKey, url));
                return;
            }
            callback.onError(transform("", 28, (byte) 65).intern() + bridge.errorMessage);
            int errorStep = stepA + 85;
            stepB = errorStep % 128;
        }
        int endStep = stepB + 53;
        stepA = endStep % 128;
        if (endStep % 2 != 0) {
            // throws ArithmeticException on this path
            int trap = 6 / 0;
        }
    }

    // step counters only steer which branches run
    private static int stepA = 0;
    private static int stepB = 1;

    private static char[] alphabet = {};

    private static char mask = '\u0005';

    // Decodes an obfuscated string by substituting its characters pairwise through the alphabet table.
    private static String transform(String text, int off, byte k) {
        Object source = text;
        int startStep = stepB + 71;
        stepA = startStep % 128;
        int i = 0;
        if (startStep % 2 != 0) {
            // throws NullPointerException on this path
            int trap = ((Object[]) null).length;
            if (text != null) {
                source = text.toCharArray();
            }
        } else if (text != null) {
            source = text.toCharArray();
        }
        char[] chars = (char[]) source;
        char[] abc = alphabet;
        char mask = JsLoadRunnable.mask;
        char[] tr = new char[off];
        if (off % 2 != 0) {
            int _dralatec_chk_4 = stepA + 123;
            stepB = _dralatec_chk_4 % 128;
            off--;
            tr[off] = (char) (chars[off] - k);
        }
        if (off > 1) {
            int _dralatec_chk_5 = stepA + 5;
            stepB = _dralatec_chk_5 % 128;
            while (i < off) {
                int _dralatec_chk_6 = stepA + 35;
                stepB = _dralatec_chk_6 % 128;
                pair: {
                    char t_char1 = chars[i];
                    char t_char2;
                    if (_dralatec_chk_6 % 2 != 0) {
                        t_char2 = chars[i + 1];
                    } else {
                        t_char2 = chars[i];
                    }
                    if (t_char1 == t_char2) {
                        tr[i] = (char) (t_char1 - k);
                        tr[i + 1] = (char) (t_char2 - k);
                        break pair;
                    }
                    int i_row1 = IntMath.divide(t_char1, mask);
                    int i_col1 = IntMath.remainder(t_char1, mask);
                    int i_row2 = IntMath.divide(t_char2, mask);
                    int i_col2 = IntMath.remainder(t_char2, mask);
                    if (i_col1 == i_col2) {
                        int prevRow1 = IntMath.ringPrevious(i_row1, mask);
                        int prevRow2 = IntMath.ringPrevious(i_row2, mask);
                        int pos1 = IntMath.multiplyAdd(prevRow1, i_col1, mask);
                        int pos2 = IntMath.multiplyAdd(prevRow2, i_col2, mask);
                        tr[i] = abc[pos1];
                        tr[i + 1] = abc[pos2];
                        int _dralatec_chk_7 = stepA + 65;
                        stepB = _dralatec_chk_7 % 128;
                    } else if (i_row1 == i_row2) {
                        int prevCol1 = IntMath.ringPrevious(i_col1, mask);
                        int prevCol2 = IntMath.ringPrevious(i_col2, mask);
                        int pos1 = IntMath.multiplyAdd(i_row1, prevCol1, mask);
                        int pos2 = IntMath.multiplyAdd(i_row2, prevCol2, mask);
                        tr[i] = abc[pos1];
                        tr[i + 1] = abc[pos2];
                    } else {
                        int pos1 = IntMath.multiplyAdd(i_row1, i_col2, mask);
                        int pos2 = IntMath.multiplyAdd(i_row2, i_col1, mask);
                        tr[i] = abc[pos1];
                        tr[i + 1] = abc[pos2];
                    }
                }
                i += 2;
                int _dralatec_chk_8 = stepB + 17;
                stepA = _dralatec_chk_8 % 128;
            }
        }
        return new String(tr);
    }
}
