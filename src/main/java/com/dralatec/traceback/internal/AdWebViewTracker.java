/*
 * Tracks the WebViews that show an ad: each added view gets a WebViewTracker plus a WebViewBridge
 * listener, and its layout changes are recorded through an EventRecorder once tracking is on and
 * the tracker is ready. configure must run before recording can happen, because trackingEnabled
 * stays false until then and handleLayout returns before it touches the null recorder. Display
 * callbacks from the delegating listener are cast to WebView and the generic id type, enriched
 * with window-attachment state, and passed on. release undoes every registration and empties all
 * shared maps and lists.
 */
package com.dralatec.traceback.internal;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.dralatec.traceback.LogUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdWebViewTracker<T> extends DelegatingAdListener implements View.OnLayoutChangeListener {


    private boolean trackingEnabled;
    private boolean strictMode;
    List<String> whitelist;
    boolean active;
    private EventRecorder recorder;
    /**
     * Weak keys let an entry disappear once its WebView is no longer strongly reachable elsewhere,
     * so a view that is never released does not stay pinned by this map.
     */
    private Map<WebView, WebViewTracker> trackers = new WeakHashMap<>();
    private List<WebViewListener> listeners = new ArrayList<>();
    /**
     * The tracker of the first view added since creation or the last release; getWebView reports
     * its view.
     */
    WebViewTracker mainTracker;
    private String adId;


    /**
     * Builds a new EventRecorder on each call, so any recorder from an earlier call is replaced.
     */
    final void configure(String baseJs, String viewJs, List<String> whitelist,
                       boolean trackingEnabled, boolean strictMode, boolean active) {
        this.trackingEnabled = trackingEnabled;
        this.strictMode = strictMode;
        this.recorder = new EventRecorder(viewJs, baseJs);
        this.active = active;
        this.whitelist = whitelist;
    }

    /**
     * Stops tracking & clears used resources.
     */
    public final void release() {
        // Each tracker has every listener in the list removed from it, not only the one bridge
        // added for its own view.
        for (WebView webView : trackers.keySet()) {
            webView.removeOnLayoutChangeListener(this);
            WebViewTracker tracker = trackers.get(webView);
            for (WebViewListener listener : listeners) {
                tracker.removeListener(listener);
            }
        }
        listeners.clear();
        mainTracker = null;
        trackers.clear();
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Throwable is caught so a failure here never escapes into the view's layout pass; it is
        // logged and the change is dropped.
        try {
            if (!(view instanceof WebView)) {
                return;
            }

            WebView webView = (WebView) view;
            if (!trackers.containsKey(webView)) {
                return;
            }

            handleLayout(webView);
        } catch (Throwable e) {
            ErrorReporter.logError(decodeString(true, null, new int[]{}).intern(),
                    decodeString(false, "", new int[]{}).intern(), e, false);
        }
    }

    void handleLayout(WebView webView) {
        WebViewTracker tracker = trackers.get(webView);
        // Nothing is recorded before configure has enabled tracking, or while the view's tracker
        // reports it is not ready.
        if (!trackingEnabled || !tracker.isReady()) {
            return;
        }

        recorder.record(webView);
    }

    public final void addWebView(WebView view) {
        if (view == null || trackers.containsKey(view)) {
            return;
        }

        final WebViewTracker tracker = WebViewTracker.getInstance(view, decodeString(true, "", new int[]{}).intern(), strictMode);
        // Only the first view becomes the main tracker; later ones are tracked but never replace
        // it.
        if (mainTracker == null) {
            mainTracker = tracker;
        }
        // The map entry must exist before handleLayout below, which looks the tracker up by view.
        trackers.put(view, tracker);
        WebViewBridge listener = new WebViewBridge(this);
        listeners.add(listener);
        tracker.addListener(listener);
        handleLayout(view);
        // The layout listener is added after the first recording, so later layout passes trigger
        // recording through onLayoutChange.
        view.addOnLayoutChangeListener(this);
    }

    public final void addWebViews(List<WebView> webViews) {
        if (webViews == null) {
            return;
        }
        for (final WebView view : webViews) {
            addWebView(view);
        }
    }

    public final void setAdId(String adId) {
        this.adId = adId;
    }

    public final WebView getWebView() {
        if (mainTracker == null) {
            return null;
        }
        return mainTracker.getView();
    }

    @Override
    public final String serialize(Object ad_object) {
        // Ignores its argument and returns the id from setAdId, which is null until that has been
        // called.
        return adId;
    }

    public final void notifyDisplayed(JSONObject json, WebView webView, T trackingId) {
        if (webView == null) {
            super.onAdDisplayed(json, webView, trackingId);
            return;
        }
        try {
            // Stores true when the view currently has a window token, false otherwise; if the put
            // fails, the event is still forwarded, only without this flag.
            json.put(JsonKeys.ATTACHED_TO_WINDOW, webView.getWindowToken() == null ? Boolean.FALSE : Boolean.TRUE);
        } catch (JSONException e) {
            super.onAdDisplayed(json, webView, trackingId);
            return;
        }
        super.onAdDisplayed(json, webView, trackingId);
    }

    /**
     * The cast to WebView throws ClassCastException for any other non-null object, while the cast
     * to T is unchecked because of erasure.
     */
    @Override
    public void onAdDisplayed(JSONObject json, Object ad_object, Object tracking_id) {
        //noinspection unchecked
        notifyDisplayed(json, (WebView) ad_object, (T) tracking_id);
    }

    @Override
    public void onAdDisplayedExtra(JSONObject json, Object ad_object, Object tracking_id) {
        // The key is removed from the caller's object itself before it is forwarded.
        json.remove(JsonKeys.EXCLUDED_EXTRA_KEY);
        //noinspection unchecked
        super.onAdDisplayedExtra(json, (WebView) ad_object, (T)tracking_id);
    }

    abstract T createTracker(WebView webView);

    /**
     * Parses only input that starts with the expected prefix: the first character is dropped, the
     * rest is URL-decoded and parsed as JSON. Any exception, including a null argument failing on
     * startsWith, is logged rather than thrown.
     */
    static JSONObject parseJson(String encoded) {
        try {
            if (encoded.startsWith(decodeString(true, "",  new int[]{})  .intern())) {
                String decoded =
                        URLDecoder.decode(encoded.substring(1), decodeString(true, "",  new int[]{})  .intern());
                if (!TextUtils.isEmpty(decoded)) {
                    return new JSONObject(decoded);
                }
            }
        } catch (Exception exc) {
            LogUtils.LogError(
                    decodeString(true, null,  new int[]{})  .intern(),
                    decodeString(false, "",  new int[]{})
                    .intern(), exc);
        }
        // An empty object is the fallback for unmatched, empty or unparsable input, so callers
        // never get null.
        return new JSONObject();
    }

    private static char[] charTable = {

    };

    // Rebuilds an obfuscated string from a slice of the char table
    private static String decodeString(boolean reverse, String s, int[] o) {
        try {
            byte[] a = null;
            if (s != null) {
                a = s.getBytes("");
            }
            // The int array must hold offset, length, shift and rotate in that order; the slice
            // charTable[offset, offset+length) is the input.
            int offset = o[0];
            int length = o[1];
            int shift = o[2];
            int rotate = o[3];
            char[] remainder = new char[length];
            System.arraycopy(charTable, offset, remainder, 0, length);

            char[] original;
            // With a flag string, each output char is twice the table char, plus one where the
            // flag byte is 1, minus the previous output char.
            if (a == null) {
                original = remainder;
            } else {
                original = new char[length];
                char last = 0;
                for (int i = 0; i < length; i++) {
                    if (a[i] == 1) {
                        original[i] = (char) ((remainder[i] << 1) + 1 - last);
                    } else {
                        original[i] = (char) ((remainder[i] << 1) - last);
                    }
                    last = original[i];
                }
            }
            // Rotates left by rotate places: for length 5 and rotate 2, "abcde" becomes "cdeab".
            if (rotate > 0) {
                char[] cs = new char[length];
                System.arraycopy(original, 0, cs, 0, length);
                int rest = length - rotate;
                System.arraycopy(cs, 0, original, rest, rotate);
                System.arraycopy(cs, rotate, original, 0, rest);
            }
            char[] result;
            if (reverse) {
                result = new char[length];
                for (int i = 0; i < length; i++) {
                    result[i] = original[length - i - 1];
                }
            } else {
                result = original;
            }
            // The shift is subtracted from every char after any reversal.
            if (shift > 0) {
                for (int i = 0; i < length; i++) {
                    result[i] -= o[2];
                }
            }
            return new String(result);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
