/*
 * Drives a chain of tasks around Tenjin's install report and attribution lookup. initialize keeps
 * the application context and posts a StorageRunnable to the main-thread handler, and
 * onLoadAdFailed posts an InstallRetryTask. The static helpers take the fetcher as an argument so
 * that those tasks can check whether Tenjin is connecting or connected, connect and re-post the
 * wait, build the request parameters, run a FetchAndApplyTask on a worker, and post a
 * KeyedReportTask back. The state they share is the handler and the context, and initialize must
 * set the context before attributionParams runs.
 */
package com.dralatec.traceback.internal;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.tenjin.android.TenjinSDK;

import java.util.HashMap;
import java.util.Map;

/**
 * Tenjin: once Tenjin has the app's install (sending or sent), asks Tenjin's attribution service
 * for this device and hands the answer on. If Tenjin has not sent the install after two waits of 15
 * seconds, the install is sent here, and the attribution is asked for after it.
 */
public final class TenjinAttributionFetcher implements ContextInitializer {
    static final String BUNDLE_ID = "bundle_id";
    static final String API_KEY = "api_key";
    static final String ADVERTISING_ID = "advertising_id";

    /**
     * Tied to the main looper, so every task posted here runs on the main thread in post order.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;

    @Override
    public final void initialize(Context context, AdRecord record) {
        // The application context is kept rather than the passed one, so the fetcher does not hold
        // a short-lived component's context.
        this.context = context.getApplicationContext();
        handler.post(new StorageRunnable(this, context, record));
    }

    /** Starts waiting for Tenjin's install. */
    final void onLoadAdFailed(Context context, AdRecord record) {
        handler.post(new InstallRetryTask(this, TenjinSDK.getInstance(context, null), record, context.getPackageName()));
    }

    static boolean isInstallPending(TenjinAttributionFetcher fetcher, TenjinSDK sdk) {
        return sdk.isConnecting();
    }

    static boolean isInstalled(TenjinAttributionFetcher fetcher, TenjinSDK sdk) {
        return sdk.isConnected();
    }

    /** Sends the install, then waits for it again. */
    static void reportInstall(TenjinAttributionFetcher fetcher, TenjinSDK sdk, AdRecord record, String tag) {
        // connect is called before the repost, so the next InstallRetryTask check runs after the
        // install has been sent.
        sdk.connect();
        fetcher.handler.post(new InstallRetryTask(fetcher, sdk, record, tag));
    }

    static Handler getHandler(TenjinAttributionFetcher fetcher) {
        return fetcher.handler;
    }

    /** The attribution request's parameters. */
    static Map<String, String> attributionParams(TenjinAttributionFetcher fetcher, TenjinSDK sdk) {
        Map<String, String> params = new HashMap<>();
        // Reads the context stored by initialize, so calling this before initialize throws
        // NullPointerException.
        params.put(BUNDLE_ID, fetcher.context.getPackageName());
        params.put(API_KEY, sdk.getApiKey());
        params.put(ADVERTISING_ID, DeviceInfo.getDeviceIdentifier(fetcher.context));
        return params;
    }

    /** Whether every parameter is known yet. */
    static boolean allParamsKnown(Map params) {
        // The raw map is checked for any null value, so a single source that returned null, such
        // as the advertising id, makes this false.
        return !params.containsValue(null);
    }

    static void fetchAttribution(TenjinAttributionFetcher fetcher, Map params, AdRecord record, String tag) {
        BackgroundExecutor.postToWorker(new FetchAndApplyTask(fetcher, params, record, tag));
    }

    /**
     * Builds only a query part. For {bundle_id=x, api_key=y} the result is
     * "?bundle_id=x&api_key=y" with values percent-encoded, and the HashMap's iteration order
     * decides the parameter order.
     */
    static String buildQueryString(Map<String, String> params) {
        Uri.Builder query = new Uri.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            query.appendQueryParameter(param.getKey(), param.getValue());
        }
        return query.build().toString();
    }

    /** Hands Tenjin's answer on. */
    static void processResponse(TenjinAttributionFetcher fetcher, Map<String, String> response, AdRecord record, String tag) {
        // Posted rather than run in place, so the report runs on the main thread even though the
        // fetch ran on a worker.
        fetcher.handler.post(new KeyedReportTask(fetcher, record, response, tag));
    }
}
