/*
 * Events take this path: sendEventWithHeaders hands them to the dispatcher with this requester as
 * callback, and onResult stores them in the queue and posts a SchedulerListener. startUpload then
 * loads up to the limit of them for PriorityAdLoader, and uploadBatch sends them through the
 * dispatcher to a ConfigResultHandler. The uploading flag, the upload settings and both listener
 * lists share this object's monitor. The static accessors take the requester as an argument so
 * other classes in the package can reach its private state, and construction installs
 * UncaughtHandler as the default uncaught-exception handler.
 */
package com.dralatec.traceback.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The uploader: events are stamped by the {@link MessageDispatcher}, queued in the
 * {@link MessageCenter} (at most its limit) and sent in batches to the backend at the app's url;
 * a batch is deleted once the backend takes it. A batch goes out when the queue holds the
 * configured batch size, else after the configured wait.
 */
public final class AdRequester implements MessageDispatcher.Callback {

    interface AdResponseListener {
        void onResult(JSONObject json);
    }

    private final LookupStrings urls;
    private final NetworkClient loader;
    private final MessageDispatcher dispatcher;
    private final MessageCenter queue;
    /**
     * Bound to the main looper; update posts new settings here, and handleCrash clears it.
     */
    private final Handler scheduler = new Handler(Looper.getMainLooper());
    /**
     * Both lists are guarded by this object's monitor and are handed out only as copies.
     */
    private final List<JsonListener> jsonListeners = new ArrayList<>();
    private final List<AsyncStorage.VoidCallback> uploadListeners = new ArrayList<>();
    /**
     * Kept so getPreviousHandler can return the handler that was installed before this one.
     */
    private final Thread.UncaughtExceptionHandler previousHandler;
    /**
     * Holds a default UploadConfig until dispatch replaces it; always read through getConfig under
     * the monitor.
     */
    private UploadConfig config = new UploadConfig();
    /**
     * True from startUpload until finishUpload, so at most one batch load runs at a time.
     */
    private boolean uploading;

    public AdRequester(Context context, ConnectorState state, LookupStrings urls, boolean withActivity) {
        this.urls = urls;
        this.loader = new NetworkClient(context);
        this.dispatcher = new MessageDispatcher(context, state, withActivity ? 1 : 0, context.getPackageName());
        // Queued events are kept through an AsyncStorage on the traceback_events preferences file.
        this.queue = new MessageCenter("events", "event_", new AsyncStorage(context, "traceback_events", ""));
        // Read before setDefaultUncaughtExceptionHandler; swapping these two lines would store
        // UncaughtHandler itself as the previous handler.
        this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtHandler(this));
    }

    /** An error event: where it happened, what, the details, the stack and extra data. */
    public static JSONObject buildEvent(String tag, String message, String details, String stack, JSONObject data) {
        // A null argument leaves its key out, because JSONObject.put with a null value removes the
        // name; the keys are fixed literals, so the catch only satisfies the checked signature.
        JSONObject event = new JSONObject();
        try {
            event.put("tag", tag);
            event.put("message", message);
            event.put("details", details);
            event.put("stack", stack);
            event.put("data", data);
        } catch (JSONException ignored) {
        }
        return event;
    }

    public final void sendEvent(String name, JSONObject data) {
        sendEventWithHeaders(name, data, null);
    }

    /** Stamps the event on the dispatcher's thread, then queues it ({@link #onResult}). */
    public final void sendEventWithHeaders(String name, JSONObject data, JSONObject headers) {
        dispatcher.postMessage(name, data, headers, false, this);
    }

    @Override
    public final void onResult(JSONObject event) {
        // The event is queued first, then a non-immediate SchedulerListener is posted to decide
        // between uploading now and waiting.
        queue.postWithRunnable(new SessionEvent(event), null);
        queue.postCallback(new SchedulerListener(this, false));
    }

    /** Takes the backend's upload settings; immediate sends what is queued now. */
    public final void update(UploadConfig settings, boolean immediate) {
        // Settings are applied on the main thread via DispatchRunnable, while the immediate flush
        // goes to the queue on its own.
        scheduler.post(new DispatchRunnable(this, settings));
        if (immediate) {
            queue.postCallback(new SchedulerListener(this, true));
        }
    }

    final synchronized void dispatch(UploadConfig settings) {
        this.config = settings;
    }

    final synchronized UploadConfig getConfig() {
        return config;
    }

    /** Adds a listener told of every batch sent (the debug mode's). */
    public final synchronized void addBatchListener(JsonListener listener) {
        jsonListeners.add(listener);
    }

    /** Adds a listener told when the backend took a batch. */
    public final synchronized void addUploadListener(AsyncStorage.VoidCallback listener) {
        uploadListeners.add(listener);
    }

    /** Tells the batch listeners about a batch, on the main thread. */
    final synchronized void notifyBatchListeners(JSONObject batch) {
        // The list is copied under the lock so listeners added during the broadcast do not disturb
        // it.
        BackgroundExecutor.runOnMainThread(new ListenerBroadcaster(this, new ArrayList<>(jsonListeners), batch));
    }

    /** Sends what is queued now, however few. */
    public final void flush() {
        queue.postCallback(new SchedulerListener(this, true));
    }

    /** The app is crashing: no upload starts any more. */
    public final void handleCrash() {
        // Drops every runnable pending on the main-looper scheduler, including settings from
        // update not yet applied; work already on the queue is untouched.
        scheduler.removeCallbacksAndMessages(null);
    }

    static Thread.UncaughtExceptionHandler getPreviousHandler(AdRequester requester) {
        return requester.previousHandler;
    }

    static NetworkClient getNetworkClient(AdRequester requester) {
        return requester.loader;
    }

    static LookupStrings getUrls(AdRequester requester) {
        return requester.urls;
    }

    /** The backend path of the batches, from the upload settings. */
    static String getBatchPath(AdRequester requester) {
        return requester.getConfig().getUrl();
    }

    static synchronized List<AsyncStorage.VoidCallback> getUploadListeners(AdRequester requester) {
        return new ArrayList<>(requester.uploadListeners);
    }

    static MessageCenter getQueue(AdRequester requester) {
        return requester.queue;
    }

    static Handler getScheduler(AdRequester requester) {
        return requester.scheduler;
    }

    /** Loads a batch of queued events, unless one is on its way. */
    static void startUpload(AdRequester requester) {
        // Check and set happen under one lock so two callers cannot both start a load, and the
        // load itself is posted outside it. Every start needs a matching finishUpload, or no later
        // batch begins.
        synchronized (requester) {
            if (requester.uploading) {
                return;
            }
            requester.uploading = true;
        }
        // The limit caps one batch: with a limit of 50 and 120 events queued, 50 are loaded, and
        // checkQueued later looks at the rest.
        requester.queue.postIndexed(requester.getConfig().getLimit(), new PriorityAdLoader(requester));
    }

    /** The batch is done with, sent or not. */
    static synchronized void finishUpload(AdRequester requester) {
        requester.uploading = false;
    }

    /** After a batch was taken: looks whether more are queued. */
    static void checkQueued(AdRequester requester) {
        requester.queue.postCallback(new SchedulerListener(requester, false));
    }

    /** How long queued events wait for a batch to fill. */
    static long getBatchDelay(AdRequester requester) {
        return requester.getConfig().getTimeoutMillis();
    }

    /** Whether the queued events fill a batch. */
    static boolean isBatchFull(AdRequester requester, int queued) {
        // With a limit of 10, 9 queued events wait for the delay and 10 go out at once.
        return queued >= requester.getConfig().getLimit();
    }

    /** Whether a queued event holds data to send. */
    static boolean hasPayload(AdRequester requester, JsonRecord record) {
        // A record whose JSON is null or has no entries counts as empty.
        return record.getJson() != null && record.getJson().length() > 0;
    }

    /** Sends the events as one batch; the callback hears how it went. */
    static void uploadBatch(AdRequester requester, List<JsonRecord> records, EventCallback callback) {
        // The array keeps the order of the records, and both go to ConfigResultHandler, so the
        // handler has the records as well as what was sent.
        JSONArray events = new JSONArray();
        for (JsonRecord record : records) {
            events.put(record.getJson());
        }
        requester.dispatcher.postArray(events, false, new ConfigResultHandler(requester, events, records, callback));
    }
}
