/*
 * Keeps a hidden WebView with JavaScript enabled and runs script calls in it on the main thread.
 * The constructor posts a WebViewCreateTask to a main-looper Handler, so the WebView exists only
 * after that task runs. callJs turns a method name and arguments into a call string with
 * MessageFormatter and hands it, with its callback, to a JsLoadRunnable through runOnMainThread.
 * Package classes reach the WebView, the callbacks and the error message through the static
 * accessors.
 */
package com.dralatec.traceback.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dralatec.traceback.JsCallback;

import java.util.HashMap;

/**
 * Runs JavaScript in a hidden WebView.
 * The WebView has to be used on the UI thread, so calls made on other threads are posted there through the handler.
 */
public final class JsWebView {
    private static char[] encodedChars = {};
    private static long cipherKey = 4926066541541382687L;

    /**
     * Set in the constructor's synchronized block and read through the synchronized getter, so
     * other threads see the assigned Handler.
     */
    private Handler handler;
    WebView webView;

    String errorMessage;

    HashMap<String, JsCallback> callbacks = new HashMap<String, JsCallback>();

    private synchronized Handler getHandler() {
        return handler;
    }

    public JsWebView(Context context) {
        synchronized (this) {
            handler = new Handler(Looper.getMainLooper());
            handler.post(new WebViewCreateTask(this, context));
        }
    }

    // Accessors used by the other classes of this package.
    static WebView newWebView(JsWebView jsWebView, Context context) {
        return jsWebView.createWebView(context);
    }

    static HashMap getCallbacks(JsWebView jsWebView) {
        return jsWebView.callbacks;
    }

    static WebView getWebView(JsWebView jsWebView) {
        return jsWebView.webView;
    }

    static String getErrorMessage(JsWebView jsWebView) {
        return jsWebView.errorMessage;
    }

    static WebView setWebView(JsWebView jsWebView, WebView webView) {
        jsWebView.webView = webView;
        return webView;
    }

    private WebView createWebView(Context context) {
        WebView webView;
        try {
            webView = new WebView(context);
        } catch (Exception e) {
            // On failure errorMessage holds the exception class name and localized message, and
            // newWebView callers must handle the null return.
            errorMessage = e.getClass().getName() + decode(0, '\0', 2).intern() + e.getLocalizedMessage();
            return null;
        }
        webView.setWillNotDraw(true);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName(decode(2, '\0', 5).intern());

        webView.setWebChromeClient(new ConsoleLogger(this));
        // Uses the same name string that buildCallScript passes twice into its template, so
        // scripts built there reach this JsResultBridge.
        webView.addJavascriptInterface(new JsResultBridge(this), decode(7, '\0', 13).intern());
        webView.loadUrl(decode(20, '\ue728', 11).intern());

        return webView;
    }

    /**
     * Does nothing while no Handler is set. On the main thread the runnable runs at once, ahead of
     * tasks already posted, so it can run before the WebViewCreateTask.
     */
    final void runOnMainThread(Runnable runnable) {
        Handler mainHandler = getHandler();
        if (mainHandler == null) {
            return;
        }
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    final void callJs(JsCallback callback, String method, Object... args) {
        // Formatting happens on the calling thread; only the loading moves to the main thread.
        String js = MessageFormatter.format(method, args);
        runOnMainThread(new JsLoadRunnable(this, js, callback));
    }

    public final void initialize() {
        runOnMainThread(new WebViewCleaner(this));
    }

    static String buildCallScript(String name, String payload) {
        // Each replace works on the previous result, so reordering them changes the escaped text.
        String escaped = payload.replace(decode(31, '\u872b', 1).intern(), decode(32, '\0', 2).intern())
                .replace(decode(34, '\ufe74', 1).intern(), decode(35, '\0', 2).intern())
                .replace(decode(37, '\u4bf1', 2).intern(), decode(39, '\0', 3).intern())
                .replace(decode(42, '\0', 1).intern(), decode(43, '\u0fb6', 3).intern());
        // Seven arguments fill the template: bridge name, call name, escaped payload, a second
        // decoded string, then bridge name, call name and that string again.
        return String.format(decode(46, '\u33ba', 126).intern(), decode(7, '\0', 13).intern(), name, escaped,
                decode(172, '\u3284', 22).intern(), decode(7, '\0', 13).intern(), name, decode(172, '\u3284', 22).intern());
    }

    // Decodes an obfuscated string from the character table.
    private static String decode(int offset, char mask, int length) {
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            // Multiplication binds before XOR, so each char is table value ^ (index * key) ^ mask
            // cut to 16 bits; at index 0 only the mask applies.
            chars[index] = (char) (encodedChars[offset + index] ^ index * cipherKey ^ mask);
        }
        return new String(chars);
    }

    static final class MessageFormatter {
        private static char[] encodedChars = {};
        private static long cipherKey = 8087192606346937750L;

        /**
         * A two-character separator goes only between items, a null argument becomes the word
         * null, and the key and joined list fill a six-character template.
         */
        public static String format(String key, Object... args) {
            StringBuilder sb = new StringBuilder();
            for (Object arg : args) {
                if (sb.length() > 0) {
                    sb.append(decode(0, '\0', 2).intern());
                }
                if (arg != null) {
                    sb.append(formatArgument(arg));
                } else {
                    sb.append("null");
                }
            }
            return String.format(decode(2, '\u7648', 6).intern(), key, sb);
        }

        /**
         * Strings go through four replacements, then a four-character template. Other objects are
         * kept only if toString parses as a double: Integer 42 gives 42 and Double.NaN gives NaN,
         * but Boolean.TRUE gives "true", which fails and becomes null.
         */
        private static String formatArgument(Object arg) {
            String argStr = "null";
            if (arg instanceof String) {
                argStr = ((String) arg).replace(decode(8, '\u9d64', 1).intern(), decode(9, '\u016e', 2).intern());
                argStr = argStr.replace(decode(11, '\u9500', 1).intern(), decode(12, '\uec48', 2).intern());
                argStr = argStr.replace(decode(14, '\0', 1).intern(), decode(15, '\ub9d5', 2).intern());
                argStr = argStr.replace(decode(17, '\0', 1).intern(), decode(18, '\0', 2).intern());

                argStr = String.format(decode(20, '\0', 4).intern(), argStr);
            } else {
                try {
                    Double.parseDouble(arg.toString());
                    argStr = arg.toString();
                } catch (NumberFormatException e) {
                    // not a number: passed as null
                }
            }
            return argStr;
        }

        // Decodes an obfuscated string from the character table.
        private static String decode(int offset, char mask, int length) {
            char[] chars = new char[length];
            for (int index = 0; index < length; index++) {
                // Same scheme as the outer decode, with this class's own table and key.
                chars[index] = (char) (encodedChars[offset + index] ^ index * cipherKey ^ mask);
            }
            return new String(chars);
        }
    }
}
