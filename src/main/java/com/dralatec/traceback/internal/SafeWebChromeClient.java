/*
 * Forwards every WebChromeClient callback to two clients in turn. Each override first calls
 * primary inside a try block and reports any Exception it throws through ErrorReporter.logError.
 * It then hands the same arguments to delegate, or to the base WebChromeClient when delegate is
 * null, and returns that second result. Apart from onJsPrompt, the value primary returns is
 * ignored. Report texts are rebuilt by decode from a static char table and key that the static
 * initializer fills once at class load.
 */
package com.dralatec.traceback.internal;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.dralatec.traceback.WebChromeClientWrapper;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Implementing WebChromeClientWrapper lets callers reach the app's client through
 * getWrappedWebChromeClient. Every override is final and keeps the same primary-then-delegate
 * order.
 */
public final class SafeWebChromeClient extends WebChromeClient implements WebChromeClientWrapper {
    /**
     * Holds 1013 chars. The report slices used below tile it exactly, from offset 0 up to 975 + 38
     * = 1013, so a new or longer slice needs a larger table and a larger buffer size in the
     * initializer.
     */
    private static char[] packedChars;
    /**
     * Multiplied by each char's index inside decode. The long product is cut to its low 16 bits
     * only by the final cast there.
     */
    private static long mixKey;
    /**
     * Receives each callback after primary. It may be null, and the base class behaviour then
     * answers instead. It is also what getWrappedWebChromeClient returns.
     */
    private WebChromeClient delegate;
    /**
     * Called first for every callback and never null-checked. A null value makes each call throw
     * NullPointerException inside the try block, which is caught and reported like any other
     * failure.
     */
    private WebChromeClient primary;

    static {
        try {
            // Sized to match the 1013 chars copied out of the char view below.
            char[] buffer = new char[1013];
            // asCharBuffer reads the bytes two at a time in big-endian order, so each char is
            // built from a pair of ISO-8859-1 bytes, high byte first.
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(buffer, 0, 1013);
            packedChars = buffer;
            mixKey = -5988329181350674289L;
        } catch (UnsupportedEncodingException exception) {
            // ISO-8859-1 is a charset every Java platform must support. The checked exception is
            // rethrown unchecked because a static initializer cannot throw it, and class loading
            // then fails.
            throw new IllegalStateException(exception);
        }
    }

    public SafeWebChromeClient(WebChromeClient delegate, WebChromeClient primary) {
        this.delegate = delegate;
        this.primary = primary;
    }

    // Rebuilds a string from the packed character table using the given offset, mask and length.
    private static String decode(int offset, char mask, int length) {
        // Precondition: offset + length must not exceed 1013, or the loop reads past the table and
        // throws ArrayIndexOutOfBoundsException.
        char[] result = new char[length];
        for (int index = 0; index < length; index++) {
            // index * mixKey is a long product, XORed with the table char and the mask, then cast
            // down so only the low 16 bits remain. At index 0 the product is 0, so the first char
            // is packedChars[offset] ^ mask, which is the table char unchanged when the mask is
            // '\0'.
            result[index] = (char) (int) (packedChars[offset + index] ^ index * mixKey ^ mask);
        }
        // A new String is built on every call, and callers intern it to get the pooled instance.
        return new String(result);
    }

    @Override
    public final Bitmap getDefaultVideoPoster() {
        try {
            // The returned Bitmap is discarded. Only the delegate's or base class's value reaches
            // the caller.
            primary.getDefaultVideoPoster();
        } catch (Exception exception) {
            // The first argument is always the slice at offset 0, length 31, shared by every
            // report in this class. The second slice is specific to the callback. Only Exception
            // is caught, so an Error from primary still propagates and skips the delegate.
            ErrorReporter.logError(decode(0, '\0', 31).intern(), decode(847, '\u837f', 42).intern(), exception, false);
        }
        // Runs whether or not primary failed, so a failing primary never stops the app's client
        // from being called.
        if (delegate != null) {
            return delegate.getDefaultVideoPoster();
        } else {
            return super.getDefaultVideoPoster();
        }
    }

    @Override
    public final View getVideoLoadingProgressView() {
        try {
            // The View returned by primary is dropped. The one WebView gets comes from delegate or
            // the base class.
            primary.getVideoLoadingProgressView();
        } catch (Exception exception) {
            ErrorReporter.logError(decode(0, '\0', 31).intern(), decode(889, '\ucdf5', 48).intern(), exception, false);
        }
        if (delegate != null) {
            return delegate.getVideoLoadingProgressView();
        } else {
            return super.getVideoLoadingProgressView();
        }
    }

    @Override
    public final void getVisitedHistory(ValueCallback<String[]> callback) {
        try {
            // Both clients receive the same callback object, so either of them may invoke it.
            primary.getVisitedHistory(callback);
        } catch (Exception exception) {
            ErrorReporter.logError(decode(0, '\0', 31).intern(), decode(937, '\udd45', 38).intern(), exception, false);
        }
        if (delegate != null) {
            delegate.getVisitedHistory(callback);
        } else {
            super.getVisitedHistory(callback);
        }
    }

    @Override
    public final WebChromeClient getWrappedWebChromeClient() {
        // Returns null when this wrapper was built without an app client.
        return delegate;
    }

    @Override
    public final void onCloseWindow(WebView window) {
        try {
            // The same window reference reaches primary and then the app's client. A failure in
            // primary does not stop the close from reaching the delegate.
            primary.onCloseWindow(window);
        } catch (Exception exception) {
            ErrorReporter.logError(decode(0, '\0', 31).intern(), decode(327, '\u6b75', 34).intern(), exception, false);
        }
        if (delegate != null) {
            delegate.onCloseWindow(window);
        } else {
            super.onCloseWindow(window);
        }
    }

    @Deprecated
    @Override
    public final void onConsoleMessage(String message, int lineNumber, String sourceID) {
        try {
            // This deprecated three-argument form and the ConsoleMessage form near the end share
            // one report slice, offset 810, length 37.
            primary.onConsoleMessage(message, lineNumber, sourceID);
        } catch (Exception exception) {
            ErrorReporter.logError(decode(0, '\0', 31).intern(), decode(810, '\u9b95', 37).intern(), exception, false);
        }
        if (delegate != null) {
            delegate.onConsoleMessage(message, lineNumber, sourceID);
        } else {
            super.onConsoleMessage(message, lineNumber, sourceID);
        }
    }

    @Override
    public final boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
        try {
            // The boolean from primary is dropped. Whether WebView treats a window as created
            // depends only on the delegate's or base class's answer.
            primary.onCreateWindow(view, dialog, userGesture, resultMsg);
        } catch (Exception exception) {
            ErrorReporter.logError(decode(0, '\0', 31).intern(), decode(257, '\uf7fd', 35).intern(), exception, false);
        }
        if (delegate != null) {
            return delegate.onCreateWindow(view, dialog, userGesture, resultMsg);
        } else {
            return super.onCreateWindow(view, dialog, userGesture, resultMsg);
        }
    }

    @Deprecated
    @Override
    public final void onExceededDatabaseQuota(String url, String databaseID, long estimatedSize, long approximateAvailableSize, long newTotalApproximateSpaceAvailable, WebStorage.QuotaUpdater quotaHandler) {
        try {
            // All three size arguments and the quota updater pass through unchanged to both
            // clients.
            primary.onExceededDatabaseQuota(url, databaseID, estimatedSize, approximateAvailableSize, newTotalApproximateSpaceAvailable, quotaHandler);
        } catch (Exception exception) {
            ErrorReporter.logError(decode(0, '\0', 31).intern(), decode(491, '\uac15', 44).intern(), exception, false);
        }
        if (delegate != null) {
            delegate.onExceededDatabaseQuota(url, databaseID, estimatedSize, approximateAvailableSize, newTotalApproximateSpaceAvailable, quotaHandler);
        } else {
            super.onExceededDatabaseQuota(url, databaseID, estimatedSize, approximateAvailableSize, newTotalApproximateSpaceAvailable, quotaHandler);
        }
    }

    @Override
    public final void onGeolocationPermissionsHidePrompt() {
        try {
            primary.onGeolocationPermissionsHidePrompt();
        } catch (Exception exception) {
            ErrorReporter.logError(decode(0, '\0', 31).intern(), decode(635, '\u8194', 55).intern(), exception, false);
        }
        if (delegate != null) {
            delegate.onGeolocationPermissionsHidePrompt();
        } else {
            super.onGeolocationPermissionsHidePrompt();
        }
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        try {
            // The same Callback goes to both clients, so either may grant or deny the origin.
            primary.onGeolocationPermissionsShowPrompt(origin, callback);
        } catch (Exception exception) {
            ErrorReporter.logError(decode(0, '\0', 31).intern(), decode(580, '\0', 55).intern(), exception, false);
        }
        if (delegate != null) {
            delegate.onGeolocationPermissionsShowPrompt(origin, callback);
        } else {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    @Override
    public final void onHideCustomView() {
        try {
            // Follows the same order as onShowCustomView, so primary is told of the hide before
            // the delegate.
            primary.onHideCustomView();
        } catch (Exception exception) {
            ErrorReporter.logError(decode(0, '\0', 31).intern(), decode(220, '\ua367', 37).intern(), exception, false);
        }
        if (delegate != null) {
            delegate.onHideCustomView();
        } else {
            super.onHideCustomView();
        }
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        try {
            // Unlike onJsPrompt, a true result from primary does not stop the delegate here. The
            // answer WebView uses is the second one.
            primary.onJsAlert(view, url, message, result);
        } catch (Exception exception) {
            ErrorReporter.logError(decode(0, '\0', 31).intern(), decode(361, '\u100d', 30).intern(), exception, false);
        }
        if (delegate != null) {
            return delegate.onJsAlert(view, url, message, result);
        } else {
            return super.onJsAlert(view, url, message, result);
        }
    }

    @Override
    public final boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        try {
            // Both clients get the same JsResult, and the returned boolean comes from the delegate
            // or base class.
            primary.onJsBeforeUnload(view, url, message, result);
        } catch (Exception exception) {
            ErrorReporter.logError(decode(0, '\0', 31).intern(), decode(454, '\ued66', 37).intern(), exception, false);
        }
        if (delegate != null) {
            return delegate.onJsBeforeUnload(view, url, message, result);
        } else {
            return super.onJsBeforeUnload(view, url, message, result);
        }
    }

    @Override
    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        try {
            // Same pattern as onJsAlert: primary's boolean is ignored, and both clients get the
            // same JsResult.
            primary.onJsConfirm(view, url, message, result);
        } catch (Exception exception) {
            ErrorReporter.logError(decode(0, '\0', 31).intern(), decode(391, '\u2f32', 32).intern(), exception, false);
        }
        if (delegate != null) {
            return delegate.onJsConfirm(view, url, message, result);
        } else {
            return super.onJsConfirm(view, url, message, result);
        }
    }

    @Override
    public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        try {
            // Only the prompt callback short-circuits. A true result returns at once, and the
            // delegate never sees the prompt. A false result or a caught exception falls through
            // to the delegate or base class.
            if (primary.onJsPrompt(view, url, message, defaultValue, result)) {
                return true; // the SDK's client took the prompt and answered it
            }
        } catch (Exception exception) {
            ErrorReporter.logError(decode(0, '\0', 31).intern(), decode(423, '\0', 31).intern(), exception, false);
        }
        if (delegate != null) {
            return delegate.onJsPrompt(view, url, message, defaultValue, result);
        } else {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    @Deprecated
    @Override
    public final boolean onJsTimeout() {
        try {
            // Primary's boolean is discarded, and the value returned to WebView comes only from
            // the second call.
            primary.onJsTimeout();
        } catch (Exception exception) {
            ErrorReporter.logError(decode(0, '\0', 31).intern(), decode(778, '\0', 32).intern(), exception, false);
        }
        if (delegate != null) {
            return delegate.onJsTimeout();
        } else {
            return super.onJsTimeout();
        }
    }

    @Override
    public final void onPermissionRequest(PermissionRequest request) {
        try {
            // The same PermissionRequest goes to both clients, so a grant or deny from either one
            // acts on it.
            primary.onPermissionRequest(request);
        } catch (Exception exception) {
            ErrorReporter.logError(decode(0, '\0', 31).intern(), decode(690, '\0', 40).intern(), exception, false);
        }
        if (delegate != null) {
            delegate.onPermissionRequest(request);
        } else {
            super.onPermissionRequest(request);
        }
    }

    @Override
    public final void onPermissionRequestCanceled(PermissionRequest request) {
        try {
            // Cancellation reaches both clients, matching the two clients that received the
            // original request.
            primary.onPermissionRequestCanceled(request);
        } catch (Exception exception) {
            ErrorReporter.logError(decode(0, '\0', 31).intern(), decode(730, '\u02fc', 48).intern(), exception, false);
        }
        if (delegate != null) {
            delegate.onPermissionRequestCanceled(request);
        } else {
            super.onPermissionRequestCanceled(request);
        }
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        try {
            // Runs on each progress update, so a primary that keeps failing produces one report
            // per update.
            primary.onProgressChanged(view, newProgress);
        } catch (Exception exception) {
            ErrorReporter.logError(decode(0, '\0', 31).intern(), decode(31, '\ucfd2', 38).intern(), exception, false);
        }
        if (delegate != null) {
            delegate.onProgressChanged(view, newProgress);
        } else {
            super.onProgressChanged(view, newProgress);
        }
    }

    @Deprecated
    @Override
    public final void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
        try {
            // Storage figures and the updater pass unchanged to both clients, and a primary
            // failure is only reported.
            primary.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
        } catch (Exception exception) {
            ErrorReporter.logError(decode(0, '\0', 31).intern(), decode(535, '\u63d2', 45).intern(), exception, false);
        }
        if (delegate != null) {
            delegate.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
        } else {
            super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
        }
    }

    @Override
    public final void onReceivedIcon(WebView view, Bitmap icon) {
        try {
            // The same Bitmap instance is passed to both clients.
            primary.onReceivedIcon(view, icon);
        } catch (Exception exception) {
            ErrorReporter.logError(decode(0, '\0', 31).intern(), decode(105, '\u17bd', 35).intern(), exception, false);
        }
        if (delegate != null) {
            delegate.onReceivedIcon(view, icon);
        } else {
            super.onReceivedIcon(view, icon);
        }
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        try {
            // The title reaches primary first. If primary throws, the delegate still gets the same
            // title.
            primary.onReceivedTitle(view, title);
        } catch (Exception exception) {
            ErrorReporter.logError(decode(0, '\0', 31).intern(), decode(69, '\u9d01', 36).intern(), exception, false);
        }
        if (delegate != null) {
            delegate.onReceivedTitle(view, title);
        } else {
            super.onReceivedTitle(view, title);
        }
    }

    @Override
    public final void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        try {
            // The url and precomposed flag pass unchanged to both clients.
            primary.onReceivedTouchIconUrl(view, url, precomposed);
        } catch (Exception exception) {
            ErrorReporter.logError(decode(0, '\0', 31).intern(), decode(140, '\u3eff', 43).intern(), exception, false);
        }
        if (delegate != null) {
            delegate.onReceivedTouchIconUrl(view, url, precomposed);
        } else {
            super.onReceivedTouchIconUrl(view, url, precomposed);
        }
    }

    @Override
    public final void onRequestFocus(WebView view) {
        try {
            // Focus requests follow the usual order, and a primary failure does not block the
            // delegate.
            primary.onRequestFocus(view);
        } catch (Exception exception) {
            ErrorReporter.logError(decode(0, '\0', 31).intern(), decode(292, '\ud808', 35).intern(), exception, false);
        }
        if (delegate != null) {
            delegate.onRequestFocus(view);
        } else {
            super.onRequestFocus(view);
        }
    }

    @Override
    public final void onShowCustomView(View view, CustomViewCallback callback) {
        try {
            // Shares the report slice at offset 183, length 37, with the deprecated overload that
            // takes requestedOrientation below.
            primary.onShowCustomView(view, callback);
        } catch (Exception exception) {
            ErrorReporter.logError(decode(0, '\0', 31).intern(), decode(183, '\u9c51', 37).intern(), exception, false);
        }
        if (delegate != null) {
            delegate.onShowCustomView(view, callback);
        } else {
            super.onShowCustomView(view, callback);
        }
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        try {
            // Both clients get the same filePathCallback. Only the second client's boolean tells
            // WebView whether the chooser is handled.
            primary.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        } catch (Exception exception) {
            ErrorReporter.logError(decode(0, '\0', 31).intern(), decode(975, '\u38f0', 38).intern(), exception, false);
        }
        if (delegate != null) {
            return delegate.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        } else {
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        try {
            // Uses the same report slice as the deprecated three-argument overload above, offset
            // 810, length 37.
            primary.onConsoleMessage(consoleMessage);
        } catch (Exception exception) {
            ErrorReporter.logError(decode(0, '\0', 31).intern(), decode(810, '\u9b95', 37).intern(), exception, false);
        }
        if (delegate != null) {
            return delegate.onConsoleMessage(consoleMessage);
        } else {
            return super.onConsoleMessage(consoleMessage);
        }
    }

    @Deprecated
    @Override
    public final void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        try {
            // Reports with the same slice as the two-argument overload, offset 183. The
            // orientation value passes unchanged to both clients.
            primary.onShowCustomView(view, requestedOrientation, callback);
        } catch (Exception exception) {
            ErrorReporter.logError(decode(0, '\0', 31).intern(), decode(183, '\u9c51', 37).intern(), exception, false);
        }
        if (delegate != null) {
            delegate.onShowCustomView(view, requestedOrientation, callback);
        } else {
            super.onShowCustomView(view, requestedOrientation, callback);
        }
    }
}
