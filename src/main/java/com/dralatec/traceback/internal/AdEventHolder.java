/*
 * Connects one connector (ValueOwnerBridge) to the tracking agent. Lifecycle callbacks from the
 * ActivityTracker singleton and ad events reported by a subclass go either to listeners in
 * eventListeners or to the agent's AdTracker, and handler setup and clear calls go to a
 * SnapshotManager. The constructor wires this up in order: it caches the tracker, creates the
 * listener map and the manager, registers the holder with ActivityTracker and then runs the
 * subclass hooks. Config lookups read the connector's merged config and return fresh empty JSON
 * when a section is absent. Thread hops go through the agent's connector handler or
 * BackgroundExecutor, and unregisterFromAllEvents undoes the listener registration.
 */
package com.dralatec.traceback.internal;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.dralatec.traceback.ActivityAdListener;
import com.dralatec.traceback.CallbackSafeRunnable;
import com.dralatec.traceback.ConnectorEventExpander;
import com.dralatec.traceback.FieldDefinition;
import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.IActivityAdListener;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.IConnectorAdListener;
import com.dralatec.traceback.IViewAdListener;
import com.dralatec.traceback.IWindowViewAdListener;
import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.ViewAdListener;
import com.dralatec.traceback.ViewFilter;
import com.dralatec.traceback.WindowViewAdListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base for one connector. Connector-facing calls come in through IConnectorAdListener,
 * and foreground and background changes arrive through AppForegroundListener, so a single instance
 * serves as the listener for both sides.
 */
public abstract class AdEventHolder extends LocalEventConsts implements IConnectorAdListener, AppForegroundListener {

    /**
     * Used only by decryptString. The XOR result is cast to int and then to char, so only the low
     * 16 bits of this key affect any output character.
     */
    private static long xorKey = 1615087574408692376L;
    /**
     * Static, so every instance and the static helpers share it. Every write has the form (x + k)
     * % 128, which keeps the value within 0..127 as long as both counters start non-negative, as
     * the initial 0 and 1 do.
     */
    static int sequenceCounter = 0;
    /**
     * Updated the same way as sequenceCounter. For example, buildEventParamsFor with
     * sequenceCounter at 0 sets this to (0 + 79) % 128 = 79.
     */
    static int stateIndex = 1;
    /**
     * Written only by setCurrentJson and read only by getCurrentJson. It is null until the first
     * setCurrentJson.
     */
    private JSONObject currentJson;
    private ValueOwnerBridge connector;
    /**
     * Fetched once in the constructor from the connector's agent. sendEvent uses this cached
     * reference, whereas addEventExpander asks the agent for its sender again on each call.
     */
    private AdTracker adEventSender;
    /**
     * Keyed by event identifier. Because this is a HashMap, registering a second listener under
     * the same identifier replaces the first. Lifecycle event names and the composite view-event
     * keys share this one map.
     */
    Map<String, LocalEvent> eventListeners;
    /**
     * Receives every config refresh, handler registration and flush made by the setup and clear
     * methods.
     */
    private SnapshotManager adHandlers;

    /**
     * Order matters here. adEventSender and eventListeners must exist before the holder joins
     * ActivityTracker, because lifecycle callbacks read eventListeners through dispatchEvent.
     * setupListeners and register run from this super constructor, so a subclass override executes
     * before the subclass's own field initializers and constructor body.
     */
    protected AdEventHolder(ValueOwnerBridge connector) {
        this.connector = connector;
        this.adEventSender = connector.getAgent().getAdEventSender();
        eventListeners = new HashMap<>();
        adHandlers = new SnapshotManager();
        ActivityTracker.getInstance().addListener(this);
        this.setupListeners();
        this.register();
    }

    /**
     * Static entry to the private buildEventParams for callers that hold a holder reference rather
     * than being inside the instance.
     */
    static JSONObject buildEventParamsFor(AdEventHolder holder, Activity activity) {
        stateIndex = (sequenceCounter + 79) % 128;
        JSONObject params;
        if (stateIndex % 2 != 0) {
            params = holder.buildEventParams(activity);
        } else {
            params = holder.buildEventParams(activity);
            int length = ((Object[]) null).length;
        }
        return params;
    }

    @Override
    public void addEventExpander(ConnectorEventExpander e) {
        sequenceCounter = (stateIndex + 5) % 128;
        if ((sequenceCounter % 2 != 0)) {
            getAgent().getAdEventSender().addExpander(e);
            ((AdEventHolder) null).superHashCode();
        } else {
            getAgent().getAdEventSender().addExpander(e);
        }
        sequenceCounter = (stateIndex + 25) % 128;
    }

    /** The connector's config reaches the ad handlers. */
    @Override
    public void setConfig(Snapshot snapshot) {
        addHandler(snapshot);
    }

    /**
     * Final, so subclasses can push a new Snapshot through it but cannot change how it reaches the
     * manager. setConfig feeds the connector's config in here.
     */
    protected final void addHandler(Snapshot h) {
        sequenceCounter = (stateIndex + 97) % 128;
        adHandlers.refresh(h);
        stateIndex = (sequenceCounter + 27) % 128;
        if (stateIndex % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    @Override
    public void callUtilsJsFunction(JsCallback c, String functionName, Object... args) {
        CallbackForwarder forwarder = new CallbackForwarder(this, c);
        getConnector().callJsFunction(forwarder, functionName, args);
        sequenceCounter = (stateIndex + 29) % 128;
        if ((sequenceCounter % 2 != 0)) {
            int length = ((Object[]) null).length;
        }
    }

    @Override
    public void clearActivityAdHandlers() {
        stateIndex = (sequenceCounter + 83) % 128;
        adHandlers.flushPending();
        sequenceCounter = (stateIndex + 47) % 128;
        if ((sequenceCounter % 2 != 0)) {
            int i = 36 / 0;
        }
    }

    @Override
    public void clearViewAdsHandlers() {
        stateIndex = (sequenceCounter + 83) % 128;
        if ((stateIndex % 2 == 0)) {
            adHandlers.flushTasks();
            int length = ((Object[]) null).length;
        } else {
            adHandlers.flushTasks();
        }
        stateIndex = (sequenceCounter + 73) % 128;
    }

    @Override
    public void clearWindowViewAdHandlers() {
        stateIndex = (sequenceCounter + 123) % 128;
        if ((stateIndex % 2 != 0)) {
            adHandlers.flushAll();
        } else {
            adHandlers.flushAll();
            ((AdEventHolder) null).superHashCode();
        }
    }

    @Override
    public IAgent getAgent() {
        stateIndex = (sequenceCounter + 93) % 128;
        IAgent agent;
        if (stateIndex % 2 == 0) {
            agent = getConnector().getAgent();
            int i = 72 / 0;
        } else {
            agent = getConnector().getAgent();
        }
        stateIndex = (sequenceCounter + 47) % 128;
        if ((stateIndex % 2 == 0)) {
            ((AdEventHolder) null).superHashCode();
        }
        return agent;
    }

    @Override
    public JSONArray getConfigKeyArray(String keyName) {
        stateIndex = (sequenceCounter + 115) % 128;
        if (getConfigKeysJson().has(keyName)) {
            sequenceCounter = (stateIndex + 97) % 128;
            return getConfigKeysJson().optJSONArray(keyName);
        }
        JSONArray array = new JSONArray();
        sequenceCounter = (stateIndex + 79) % 128;
        if ((sequenceCounter % 2 != 0)) {
            ((AdEventHolder) null).superHashCode();
        }
        return array;
    }

    @Override
    public JSONObject getConfigKeysJson() {
        sequenceCounter = (stateIndex + 97) % 128;
        if (sequenceCounter % 2 == 0) {
            if (getRemoteConfig().has(REMOTE_CONF_KEY_KEYS)) {
                return getRemoteConfig().optJSONObject(REMOTE_CONF_KEY_KEYS);
            }
        } else {
            boolean has = getRemoteConfig().has(REMOTE_CONF_KEY_KEYS);
            ((AdEventHolder) null).superHashCode();
            if (has) {
                return getRemoteConfig().optJSONObject(REMOTE_CONF_KEY_KEYS);
            }
        }
        JSONObject object = new JSONObject();
        sequenceCounter = (stateIndex + 69) % 128;
        if (sequenceCounter % 2 != 0) {
            ((AdEventHolder) null).superHashCode();
        }
        return object;
    }

    @Override
    public JSONArray getConfigQueryParamArray(String keyName) {
        if (!getConfigQueryParamsJson().has(keyName)) {
            JSONArray array = new JSONArray();
            stateIndex = (sequenceCounter + 87) % 128;
            return array;
        }
        sequenceCounter = (stateIndex + 121) % 128;
        return getConfigQueryParamsJson().optJSONArray(keyName);
    }

    @Override
    public JSONObject getConfigQueryParamsJson() {
        // Returns the query-parameter section of the merged config, or a new empty object when
        // that section is absent.
        if (getRemoteConfig().has(REMOTE_CONF_QUERY_PARAMS_KEY)) {
            JSONObject object = getRemoteConfig().optJSONObject(REMOTE_CONF_QUERY_PARAMS_KEY);
            sequenceCounter = (stateIndex + 87) % 128;
            return object;
        }
        JSONObject object = new JSONObject();
        sequenceCounter = (stateIndex + 83) % 128;
        if (sequenceCounter % 2 != 0) {
            int i = 50 / 0;
        }
        return object;
    }

    @Override
    public JSONArray getConfigRegexArray(String arrayKey) {
        stateIndex = (sequenceCounter + 61) % 128;
        if (stateIndex % 2 != 0) {
            if (!getConfigRegexJson().has(arrayKey)) {
                return new JSONArray();
            }
        } else {
            boolean has = getConfigRegexJson().has(arrayKey);
            ((AdEventHolder) null).superHashCode();
            if (!has) {
                return new JSONArray();
            }
        }
        stateIndex = (sequenceCounter + 89) % 128;
        if (stateIndex % 2 == 0) {
            JSONArray array = getConfigRegexJson().optJSONArray(arrayKey);
            ((AdEventHolder) null).superHashCode();
            return array;
        }
        return getConfigRegexJson().optJSONArray(arrayKey);
    }

    @Override
    public JSONObject getConfigRegexJson() {
        sequenceCounter = (stateIndex + 89) % 128;
        if (!getRemoteConfig().has(REMOTE_CONF_REGEX_KEY)) {
            return new JSONObject();
        }
        sequenceCounter = (stateIndex + 7) % 128;
        JSONObject object = getRemoteConfig().optJSONObject(REMOTE_CONF_REGEX_KEY);
        sequenceCounter = (stateIndex + 73) % 128;
        return object;
    }

    @Override
    public ValueOwnerBridge getConnector() {
        sequenceCounter = (stateIndex + 43) % 128;
        ValueOwnerBridge s;
        if (sequenceCounter % 2 == 0) {
            s = connector;
        } else {
            s = connector;
            int i = 59 / 0;
        }
        stateIndex = (sequenceCounter + 17) % 128;
        if ((stateIndex % 2 == 0)) {
            int length = ((Object[]) null).length;
        }
        return s;
    }

    @Override
    public Context getContext() {
        sequenceCounter = (stateIndex + 69) % 128;
        Context context = getConnector().getContext();
        stateIndex = (sequenceCounter + 59) % 128;
        if (stateIndex % 2 == 0) {
            int i = 12 / 0;
        }
        return context;
    }

    @Override
    public JSONObject getCurrentJson() {
        sequenceCounter = (stateIndex + 1) % 128;
        JSONObject j = getAgent().copyJSONObject(currentJson);
        stateIndex = (sequenceCounter + 81) % 128;
        if ((stateIndex % 2 == 0)) {
            int length = ((Object[]) null).length;
        }
        return j;
    }

    @Override
    public String getFirstMatchForRegexArrayKey(String keys, String arrayName) {
        sequenceCounter = (stateIndex + 53) % 128;
        String match;
        if (sequenceCounter % 2 != 0) {
            match = getAgent().getFirstRegexMatch(keys, getConfigRegexArray(arrayName));
            int length = ((Object[]) null).length;
        } else {
            match = getAgent().getFirstRegexMatch(keys, getConfigRegexArray(arrayName));
        }
        return match;
    }

    @Override
    public String getFirstQueryParamForArrayKey(String url, String arrayName) {
        stateIndex = (sequenceCounter + 49) % 128;
        String param = getAgent().getFirstQueryParam(url, getConfigQueryParamArray(arrayName));
        stateIndex = (sequenceCounter + 103) % 128;
        return param;
    }

    @Override
    public String getFirstValueForArrayKey(JSONObject j, String arrayName) {
        sequenceCounter = (stateIndex + 83) % 128;
        String value;
        if (sequenceCounter % 2 != 0) {
            value = j.optString(
                    getAgent()
                            .getFirstKey(
                                    j,
                                    getConfigKeyArray(arrayName)));
            int i = 46 / 0;
        } else {
            value = j.optString(
                    getAgent()
                            .getFirstKey(
                                    j,
                                    getConfigKeyArray(arrayName)));
        }
        return value;
    }

    @Override
    public <T> T getObject(Class type, FieldDefinition definition) {
        stateIndex = ((sequenceCounter + 53) % 128);
        Object obj = getObject(type, definition, (Object) null);
        stateIndex = ((sequenceCounter + 69) % 128);
        if (stateIndex % 2 == 0) {
            int i = 33 / 0;
        }
        return (T) obj;
    }

    @Override
    public JSONObject getRemoteConfig() {
        stateIndex = (sequenceCounter + 81) % 128;
        JSONObject j = getConnector().getMergedConfig();
        stateIndex = (sequenceCounter + 31) % 128;
        if ((stateIndex % 2 == 0)) {
            ((AdEventHolder) null).superHashCode();
        }
        return j;
    }

    @Override
    public String getWebViewJs() {
        sequenceCounter = (stateIndex + 125) % 128;
        String s;
        if (sequenceCounter % 2 == 0) {
            s = getConnector().getWebViewJsSource();
        } else {
            s = getConnector().getWebViewJsSource();
            int length = ((Object[]) null).length;
        }
        stateIndex = (sequenceCounter + 123) % 128;
        if ((stateIndex % 2 == 0)) {
            ((AdEventHolder) null).superHashCode();
        }
        return s;
    }

    @Override
    public boolean matchesOneFromRegexJson(String s, String arrayKey) {
        stateIndex = (sequenceCounter + 31) % 128;
        boolean b = getAgent().matchesOne(s, getConfigRegexJson().optJSONArray(arrayKey));
        sequenceCounter = (stateIndex + 125) % 128;
        if ((sequenceCounter % 2 != 0)) {
            int length = ((Object[]) null).length;
        }
        return b;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        stateIndex = ((sequenceCounter + 25) % 128);
        dispatchEvent(EVENT_ACTIVITY_CREATED, activity, savedInstanceState);
        sequenceCounter = ((stateIndex + 41) % 128);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        sequenceCounter = ((stateIndex + 21) % 128);
        if (sequenceCounter % 2 != 0) {
            dispatchEvent(EVENT_ACTIVITY_DESTROYED, activity, null);
            ((AdEventHolder) null).superHashCode();
        } else {
            dispatchEvent(EVENT_ACTIVITY_DESTROYED, activity, null);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        sequenceCounter = ((stateIndex + 71) % 128);
        dispatchEvent(EVENT_ACTIVITY_PAUSED, activity, null);
        sequenceCounter = ((stateIndex + 33) % 128);
        if (sequenceCounter % 2 != 0) {
            ((AdEventHolder) null).superHashCode();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        stateIndex = ((sequenceCounter + 109) % 128);
        if (stateIndex % 2 == 0) {
            dispatchEvent(EVENT_ACTIVITY_RESUMED, activity, null);
            int length = ((Object[]) null).length;
        } else {
            dispatchEvent(EVENT_ACTIVITY_RESUMED, activity, null);
        }
        sequenceCounter = ((stateIndex + 123) % 128);
        if (sequenceCounter % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        stateIndex = ((sequenceCounter + 121) % 128);
        dispatchEvent(EVENT_ACTIVITY_SAVE_INSTANCE_STATE, activity, outState);
        stateIndex = ((sequenceCounter + 35) % 128);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        stateIndex = ((sequenceCounter + 105) % 128);
        dispatchEvent(EVENT_ACTIVITY_STARTED, activity, null);
        sequenceCounter = ((stateIndex + 93) % 128);
        if (sequenceCounter % 2 != 0) {
            int i = 62 / 0;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        stateIndex = ((sequenceCounter + 115) % 128);
        dispatchEvent(EVENT_ACTIVITY_STOPPED, activity, null);
        stateIndex = ((sequenceCounter + 61) % 128);
        if (stateIndex % 2 == 0) {
            ((AdEventHolder) null).superHashCode();
        }
    }

    @Override
    public void onAppReturnedToForeground(Activity activity) {
        sequenceCounter = ((stateIndex + 55) % 128);
        if (sequenceCounter % 2 == 0) {
            dispatchEvent(EVENT_APP_TO_FOREGROUND, activity, null);
        } else {
            dispatchEvent(EVENT_APP_TO_FOREGROUND, activity, null);
            int i = 54 / 0;
        }
    }

    @Override
    public void onAppSentToBackground(Activity activity) {
        stateIndex = ((sequenceCounter + 99) % 128);
        if (stateIndex % 2 == 0) {
            dispatchEvent(EVENT_APP_TO_BACKGROUND, activity, null);
            int length = ((Object[]) null).length;
        } else {
            dispatchEvent(EVENT_APP_TO_BACKGROUND, activity, null);
        }
    }

    @Override
    public void onCallbackReceived(CallbackSafeRunnable r) {
        sequenceCounter = ((stateIndex + 43) % 128);
        onCallbackReceived(r, false);
        stateIndex = ((sequenceCounter + 71) % 128);
        if (stateIndex % 2 == 0) {
            int i = 32 / 0;
        }
    }

    @Override
    public void postDelayedOnConnectorThread(SafeRunnable r, long delay) {
        stateIndex = ((sequenceCounter + 53) % 128);
        if (stateIndex % 2 == 0) {
            getAgent().getConnectorHandler().postDelayed(r, delay);
            int length = ((Object[]) null).length;
        } else {
            getAgent().getConnectorHandler().postDelayed(r, delay);
        }
        stateIndex = ((sequenceCounter + 39) % 128);
    }

    @Override
    public void postDelayedOnMainThread(SafeRunnable r, long delay) {
        sequenceCounter = ((stateIndex + 79) % 128);
        BackgroundExecutor.postDelayed2(r, delay);
        stateIndex = ((sequenceCounter + 59) % 128);
        if (stateIndex % 2 == 0) {
            ((AdEventHolder) null).superHashCode();
        }
    }

    /**
     * @deprecated Please use postDelayedOnMainThread
     */
    @Override
    @Deprecated
    public void postDeplayedOnMainThread(SafeRunnable r, long delay) {
        stateIndex = ((sequenceCounter + 11) % 128);
        if (stateIndex % 2 != 0) {
            BackgroundExecutor.postDelayed2(r, delay);
        } else {
            BackgroundExecutor.postDelayed2(r, delay);
            int length = ((Object[]) null).length;
        }
    }

    @Override
    public void postOnConnectorThread(SafeRunnable r) {
        sequenceCounter = ((stateIndex + 43) % 128);
        if (sequenceCounter % 2 == 0) {
            getAgent().getConnectorHandler().post(r);
        } else {
            getAgent().getConnectorHandler().post(r);
            int length = ((Object[]) null).length;
        }
        sequenceCounter = ((stateIndex + 29) % 128);
        if (sequenceCounter % 2 != 0) {
            int i = 91 / 0;
        }
    }

    @Override
    public void postOnMainThread(SafeRunnable r) {
        sequenceCounter = ((stateIndex + 27) % 128);
        BackgroundExecutor.post2(r);
        stateIndex = ((sequenceCounter + 49) % 128);
        if (stateIndex % 2 == 0) {
            ((AdEventHolder) null).superHashCode();
        }
    }

    @Override
    public void registerForEvent(String identifier, LocalEvent listener) {
        registerForEventOnMainThread(identifier, new AgentEventForwarder(this, listener));
        sequenceCounter = ((stateIndex + 109) % 128);
        if (sequenceCounter % 2 != 0) {
            ((AdEventHolder) null).superHashCode();
        }
    }

    @Override
    public synchronized void registerForEventOnMainThread(String identifier, LocalEvent listener) {
        sequenceCounter = ((stateIndex + 31) % 128);
        if (sequenceCounter % 2 != 0) {
            eventListeners.put(identifier, listener);
            ((AdEventHolder) null).superHashCode();
        } else {
            eventListeners.put(identifier, listener);
        }
    }

    /**
     * @deprecated Please use clearActivityAdHandlers
     */
    @Override
    @Deprecated
    public void removeActivityListener(JSONObject arg0) {
        stateIndex = ((sequenceCounter + 37) % 128);
        clearActivityAdHandlers();
        stateIndex = ((sequenceCounter + 9) % 128);
        if (stateIndex % 2 == 0) {
            int i = 4 / 0;
        }
    }

    @Override
    public void removeFrameListener(final FrameListener listener) {
        sequenceCounter = ((stateIndex + 85) % 128);
        if (sequenceCounter % 2 == 0) {
            getAgent().removeFrameListener(listener);
        } else {
            getAgent().removeFrameListener(listener);
            ((AdEventHolder) null).superHashCode();
        }
    }

    /**
     * @deprecated Please use clearViewAdsHandlers
     */
    @Override
    @Deprecated
    public void removeViewListeners(JSONObject arg1) {
        stateIndex = ((sequenceCounter + 19) % 128);
        if (stateIndex % 2 == 0) {
            clearViewAdsHandlers();
            ((AdEventHolder) null).superHashCode();
        } else {
            clearViewAdsHandlers();
        }
    }

    /**
     * @deprecated Please use clearWindowViewAdHandlers
     */
    @Override
    @Deprecated
    public void removeWindowViewListener(JSONObject arg0) {
        stateIndex = ((sequenceCounter + 29) % 128);
        clearWindowViewAdHandlers();
        stateIndex = ((sequenceCounter + 101) % 128);
        if (stateIndex % 2 == 0) {
            ((AdEventHolder) null).superHashCode();
        }
    }

    @Override
    public void replaceOnClickListener(final View v, final View.OnClickListener oldOnClickListener) {
        runOnMainThread(new ClickListenerTask(this, v, oldOnClickListener));
        sequenceCounter = ((stateIndex + 69) % 128);
        if (sequenceCounter % 2 != 0) {
            int i = 36 / 0;
        }
    }

    @Override
    public void replaceOnMediaCompletionListener(View clickTarget, MediaPlayer.OnCompletionListener originalListener) {
        runOnMainThread(new ListenerReplacer(this, clickTarget, originalListener));
        sequenceCounter = ((stateIndex + 43) % 128);
    }

    @Override
    public void replaceOnMediaPreparedListener(View clickTarget, MediaPlayer.OnPreparedListener originalListener) {
        runOnMainThread(new MediaHost(this, clickTarget, originalListener));
        stateIndex = ((sequenceCounter + 57) % 128);
        if (stateIndex % 2 == 0) {
            ((AdEventHolder) null).superHashCode();
        }
    }

    @Override
    public void replaceOnTouchListener(View v, View.OnTouchListener oldOnTouchListener) {
        runOnMainThread(new TouchListenerReplacer(this, v, oldOnTouchListener));
        sequenceCounter = ((stateIndex + 11) % 128);
        if (sequenceCounter % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    @Override
    public void runOnConnectorThread(final SafeRunnable r) {
        if (Looper.myLooper() == getAgent().getConnectorHandler().getLooper()) {
            sequenceCounter = ((stateIndex + 109) % 128);
            if (sequenceCounter % 2 != 0) {
                r.run();
                ((AdEventHolder) null).superHashCode();
                return;
            }
            r.run();
            return;
        }
        postOnConnectorThread(r);
        stateIndex = ((sequenceCounter + 55) % 128);
    }

    @Override
    public void runOnMainThread(SafeRunnable r) {
        stateIndex = ((sequenceCounter + 9) % 128);
        BackgroundExecutor.runOnMainThread(r);
        stateIndex = ((sequenceCounter + 27) % 128);
        if (stateIndex % 2 == 0) {
            int i = 48 / 0;
        }
    }

    @Override
    public void sendEvent(String eventName, JSONObject obj) {
        final JSONObject adData = getAgent().copyJSONObject(obj);

        // Events with no twin among the tracker's handlers go out under the connector's own name.
        if (eventName.equals(EVENT_RESET)) {
            adEventSender.resetStartTime();
        } else if (eventName.equals(EVENT_AD_REQUESTED)) {
            adEventSender.handleAdRequest(adData);
        } else if (eventName.equals(EVENT_AD_LOADED)) {
            adEventSender.handleAdFetched(adData);
        } else if (eventName.equals(EVENT_AD_LOAD_FAILED)) {
            adEventSender.handleAdLoadError(adData);
        } else if (eventName.equals(EVENT_AD_DISPLAYED)) {
            stateIndex = ((sequenceCounter + 119) % 128);
            adEventSender.recordDisplay(adData);
        } else if (eventName.equals(EVENT_AD_CLICKED)) {
            sequenceCounter = ((stateIndex + 121) % 128);
            if (sequenceCounter % 2 != 0) {
                adEventSender.handleAdClick(adData);
                int length = ((Object[]) null).length;
            } else {
                adEventSender.handleAdClick(adData);
            }
        } else if (eventName.equals(EVENT_AD_CLOSED)) {
            adEventSender.handleAdClose(adData);
        } else if (eventName.equals(EVENT_AD_IMPRESSION)) {
            adEventSender.handleAdImpression(adData);
        } else if (eventName.equals(EVENT_VIDEO_STARTED)) {
            adEventSender.handleAdStart(adData);
        } else if (eventName.equals(EVENT_VIDEO_COMPLETED)) {
            stateIndex = ((sequenceCounter + 1) % 128);
            adEventSender.handleAdComplete(adData);
        } else if (eventName.equals(EVENT_VIDEO_SKIPPED)) {
            adEventSender.handleAdSkip(adData);
        } else if (eventName.equals(EVENT_REWARD_GRANTED)) {
            adEventSender.handleAdReward(adData);
        } else if (eventName.equals(EVENT_AD_EXPIRED)) {
            stateIndex = ((sequenceCounter + 87) % 128);
            if (stateIndex % 2 == 0) {
                adEventSender.handleAdExpire(adData);
                ((AdEventHolder) null).superHashCode();
            } else {
                adEventSender.handleAdExpire(adData);
            }
        } else if (eventName.equals(EVENT_AD_SHOW_FAILED)) {
            // Show failures share expandData with the expansion, video-progress, preload, revenue,
            // custom and config events. Only the name argument tells the tracker which event it
            // received.
            adEventSender.expandData(eventName, adData);
        } else if (eventName.equals(EVENT_LEFT_APPLICATION)) {
            adEventSender.handleAdLeave(adData);
        } else if (eventName.equals(EVENT_AD_EXPANDED)) {
            adEventSender.expandData(eventName, adData);
        } else if (eventName.equals(EVENT_AD_COLLAPSED)) {
            stateIndex = ((sequenceCounter + 11) % 128);
            if (stateIndex % 2 == 0) {
                adEventSender.expandData(eventName, adData);
                ((AdEventHolder) null).superHashCode();
            } else {
                adEventSender.expandData(eventName, adData);
            }
        } else if (eventName.equals(EVENT_VIDEO_PAUSED)) {
            stateIndex = ((sequenceCounter + 39) % 128);
            if (stateIndex % 2 == 0) {
                adEventSender.expandData(eventName, adData);
                int length = ((Object[]) null).length;
            } else {
                adEventSender.expandData(eventName, adData);
            }
        } else if (eventName.equals(EVENT_VIDEO_RESUMED)) {
            adEventSender.expandData(eventName, adData);
        } else if (eventName.equals(EVENT_VIDEO_MUTED)) {
            adEventSender.expandData(eventName, adData);
        } else if (eventName.equals(EVENT_VIDEO_UNMUTED)) {
            sequenceCounter = ((stateIndex + 107) % 128);
            if (sequenceCounter % 2 != 0) {
                adEventSender.expandData(eventName, adData);
                int length = ((Object[]) null).length;
            } else {
                adEventSender.expandData(eventName, adData);
            }
        } else if (eventName.equals(EVENT_VIDEO_FIRST_QUARTILE)) {
            adEventSender.expandData(eventName, adData);
        } else if (eventName.equals(EVENT_VIDEO_MIDPOINT)) {
            adEventSender.expandData(eventName, adData);
        } else if (eventName.equals(EVENT_VIDEO_THIRD_QUARTILE)) {
            stateIndex = ((sequenceCounter + 101) % 128);
            if (stateIndex % 2 == 0) {
                adEventSender.expandData(eventName, adData);
                int i = 36 / 0;
            } else {
                adEventSender.expandData(eventName, adData);
            }
        } else if (eventName.equals(EVENT_AD_CACHED)) {
            stateIndex = ((sequenceCounter + 119) % 128);
            if (stateIndex % 2 == 0) {
                adEventSender.handleAdCached(adData);
                int length = ((Object[]) null).length;
            } else {
                adEventSender.handleAdCached(adData);
            }
        } else if (eventName.equals(EVENT_AD_PRELOADED)) {
            adEventSender.expandData(eventName, adData);
        } else if (eventName.equals(EVENT_AD_REVENUE)) {
            adEventSender.expandData(eventName, adData);
        } else if (eventName.equals(EVENT_AD_ERROR)) {
            adEventSender.handleAdError(adData);
        } else if (eventName.equals(EVENT_CUSTOM)) {
            stateIndex = ((sequenceCounter + 115) % 128);
            adEventSender.expandData(eventName, adData);
        } else if (eventName.equals(EVENT_CONFIG_UPDATED)) {
            adEventSender.expandData(eventName, adData);
        }
    }

    @Override
    public void setCurrentJson(JSONObject json) {
        sequenceCounter = ((stateIndex + 71) % 128);
        currentJson = getAgent().copyJSONObject(json, true);
    }

    @Override
    public void setupActivityAdHandler(
            JSONObject config,
            IActivityAdListener listener) {
        sequenceCounter = ((stateIndex + 73) % 128);
        setupActivityAdHandler(config, listener, null);
        sequenceCounter = ((stateIndex + 111) % 128);
        if (sequenceCounter % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * @deprecated Please use setupActivityAdHandler
     */
    @Override
    @Deprecated
    public void setupActivityListener(JSONObject activityDescription) {
        // Reads the target with optString, which gives an empty string when the key is absent. An
        // ActivityAdForwarder for that target fills the old-listener slot, and the new-listener
        // slot stays null so a default is used.
        String target = activityDescription.optString(decryptString("").intern());
        IActivityAdListener adListener = new ActivityAdForwarder(this, target);
        setupActivityAdHandler(activityDescription, null, adListener);
        stateIndex = ((sequenceCounter + 37) % 128);
    }

    @Override
    public void setupFrameListener(final FrameListener listener) {
        sequenceCounter = ((stateIndex + 95) % 128);
        if (sequenceCounter % 2 != 0) {
            getAgent().setupFrameListener(listener);
            int i = 83 / 0;
        } else {
            getAgent().setupFrameListener(listener);
        }
        stateIndex = ((sequenceCounter + 71) % 128);
    }

    @Override
    public void setupViewAdsHandler(
            JSONObject config,
            IViewAdListener listener) {
        stateIndex = ((sequenceCounter + 41) % 128);
        if (stateIndex % 2 != 0) {
            setupViewAdsHandler(config, listener, (IViewAdListener) null);
        } else {
            setupViewAdsHandler(config, listener, (IViewAdListener) null);
            ((AdEventHolder) null).superHashCode();
        }
    }

    /**
     * @deprecated Please use setupViewAdsHandler
     */
    @Override
    @Deprecated
    public void setupViewListeners(JSONObject triggers) {
        // Resolves to the (JSONObject, ViewFilter) deprecated overload with no filter.
        stateIndex = ((sequenceCounter + 55) % 128);
        if (stateIndex % 2 == 0) {
            setupViewListeners(triggers, null);
            int i = 83 / 0;
        } else {
            setupViewListeners(triggers, null);
        }
    }

    @Override
    public void setupWindowViewAdHandler(
            JSONObject viewDescription,
            IWindowViewAdListener listener) {
        stateIndex = ((sequenceCounter + 19) % 128);
        setupWindowViewAdHandler(viewDescription, listener, null);
        stateIndex = ((sequenceCounter + 83) % 128);
    }

    /**
     * @deprecated Please use setupWindowViewAdHandler
     */
    @Override
    @Deprecated
    public void setupWindowViewListener(JSONObject viewDescription) {
        // Follows the same pattern as setupActivityListener, with an AdEventForwarder for the
        // target placed in the old-listener slot.
        String target = viewDescription.optString(decryptString("").intern());
        IWindowViewAdListener adListener = new AdEventForwarder(this, target);
        setupWindowViewAdHandler(viewDescription, null, adListener);
        stateIndex = ((sequenceCounter + 117) % 128);
    }

    /**
     * Removes every registered identifier and detaches from ActivityTracker. After this,
     * dispatchEvent and the view dispatch helpers find no listener until new ones are registered.
     */
    public synchronized void unregisterFromAllEvents() {
        stateIndex = ((sequenceCounter + 47) % 128);
        if (stateIndex % 2 != 0) {
            eventListeners.clear();
            ActivityTracker.getInstance().removeListener(this);
        } else {
            eventListeners.clear();
            ActivityTracker.getInstance().removeListener(this);
            ((AdEventHolder) null).superHashCode();
        }
    }

    @Override
    public <T> T getObject(Class type, FieldDefinition definition, T defaultValue) {
        stateIndex = ((sequenceCounter + 113) % 128);
        T obj = getObject(type, null, definition, defaultValue);
        stateIndex = ((sequenceCounter + 93) % 128);
        return obj;
    }

    @Override
    public <T> T getObject(Class type, Object valueOrObject, FieldDefinition definition) {
        sequenceCounter = ((stateIndex + 117) % 128);
        Object obj;
        if (sequenceCounter % 2 != 0) {
            obj = getObject(type, valueOrObject, definition, null);
            ((AdEventHolder) null).superHashCode();
        } else {
            obj = getObject(type, valueOrObject, definition, null);
        }
        return (T) obj;
    }

    @Override
    public <T> T getObject(Class type, Object valueOrObject, FieldDefinition definition, T defaultValue) {
        stateIndex = ((sequenceCounter + 11) % 128);

        Object t;

        try {
            t = getAgent().getObject(type, valueOrObject, definition, defaultValue);
        } catch (Exception e) {
            getAgent()
                    .sendErrorForIntegration(
                            decryptString("").intern(),
                            decryptString("").intern() + definition.getTypeToFind()
                                    + decryptString("").intern() + type
                                    + decryptString("").intern(),
                            getConnector().getConnectorDisplayName(),
                            e);
            return defaultValue;
        }

        stateIndex = ((sequenceCounter + 1) % 128);
        if (stateIndex % 2 == 0) {
            int length = ((Object[]) null).length;
        }

        return (T) t;
    }

    @Override
    public void onCallbackReceived(CallbackSafeRunnable r, boolean onMainThread) {
        sequenceCounter = ((stateIndex + 49) % 128);

        try {
            if (onMainThread) {
                MainThreadCallback mainCallback = new MainThreadCallback(this, r);
                postOnMainThread(mainCallback);
                return;
            }
            postOnConnectorThread(r);
        } catch (Throwable e) {
            return;
        }

        stateIndex = ((sequenceCounter + 87) % 128);
    }

    @Override
    public void replaceOnMediaCompletionListener(MediaPlayer player, MediaPlayer.OnCompletionListener originalListener) {
        final MediaCompletionReplacer replacer = new MediaCompletionReplacer(this, player, originalListener);

        runOnMainThread(replacer);

        stateIndex = ((sequenceCounter + 23) % 128);
    }

    @Override
    public void setupActivityAdHandler(
            JSONObject config,
            IActivityAdListener listener,
            IActivityAdListener oldListener) {

        stateIndex = ((sequenceCounter + 67) % 128);
        if (stateIndex % 2 == 0) {
            int length = ((Object[]) null).length;
        }

        IActivityAdListener newListener = listener;
        if (newListener == null) {
            newListener = new ActivityAdListener();
            sequenceCounter = ((stateIndex + 55) % 128);
        }
        IActivityAdListener forwarder = oldListener == null ? new ActivityAdListener() : oldListener;

        adHandlers
                .registerAdListener(
                        config,
                        new AdListenerForwarder(this, forwarder, newListener),
                        new ActivityLifecycleListener(this));
    }

    @Override
    public void setupViewAdsHandler(
            JSONObject config,
            IViewAdListener listener,
            IViewAdListener oldListener) {

        sequenceCounter = ((stateIndex + 101) % 128);
        if (sequenceCounter % 2 != 0) {
            adHandlers.registerViewAd(config, wrapViewListeners(listener, oldListener));
            int length = ((Object[]) null).length;
        } else {
            adHandlers.registerViewAd(config, wrapViewListeners(listener, oldListener));
        }
    }

    /**
     * @deprecated Please use setupViewAdsHandler
     */
    @Override
    @Deprecated
    public void setupViewListeners(JSONObject triggers, ViewFilter filter) {

        // Reads the target with optString, which gives an empty string when the key is absent. A
        // ViewAdEventForwarder for that target fills the old-listener slot, and the filter is
        // passed through unchanged.
        final String target = triggers.optString(decryptString("").intern());

        IViewAdListener forwarder = new ViewAdEventForwarder(this, target);
        setupViewAdsHandler(triggers, null, forwarder, filter);

        stateIndex = ((sequenceCounter + 57) % 128);
    }

    @Override
    public void setupWindowViewAdHandler(
            JSONObject viewDescription,
            IWindowViewAdListener listener,
            IWindowViewAdListener oldListener) {

        stateIndex = ((sequenceCounter + 39) % 128);
        IWindowViewAdListener newListener = listener;
        if (newListener == null) {
            newListener = new WindowViewAdListener();
            sequenceCounter = ((stateIndex + 65) % 128);
        }

        final IWindowViewAdListener lastListener = oldListener == null ? new WindowViewAdListener() : oldListener;

        adHandlers
                .registerWindowView(
                        viewDescription,
                        new WindowViewAdDispatcher(this, lastListener, newListener));
    }

    @Override
    public void setupViewAdsHandler(
            JSONObject config,
            IViewAdListener listener,
            ViewFilter filter) {

        sequenceCounter = ((stateIndex + 57) % 128);
        if (sequenceCounter % 2 == 0) {
            setupViewAdsHandler(config, listener, null, filter);
        } else {
            setupViewAdsHandler(config, listener, null, filter);
            ((AdEventHolder) null).superHashCode();
        }
        stateIndex = ((sequenceCounter + 3) % 128);
    }

    @Override
    public void setupViewAdsHandler(
            JSONObject config,
            IViewAdListener listener,
            IViewAdListener oldListener,
            ViewFilter filter) {

        sequenceCounter = ((stateIndex + 77) % 128);
        if (sequenceCounter % 2 != 0) {
            adHandlers.registerViewAd(config, wrapViewListeners(listener, oldListener), filter);
            ((AdEventHolder) null).superHashCode();
        } else {
            adHandlers.registerViewAd(config, wrapViewListeners(listener, oldListener), filter);
        }
    }

    /**
     * Substitutes a default ViewAdListener for either null argument and wraps them old first,
     * matching the order used by the activity and window-view wrappers. Example: (null, forwarder)
     * gives ViewAdListenerWrapper(this, forwarder, new ViewAdListener()).
     */
    private IViewAdListener wrapViewListeners(IViewAdListener listener, IViewAdListener oldListener) {
        IViewAdListener l = listener;
        IViewAdListener l2 = oldListener;

        stateIndex = ((sequenceCounter + 105) % 128);

        if (l == null) {
            l = new ViewAdListener();
        }

        if (l2 == null) {
            l2 = new ViewAdListener();
            stateIndex = ((sequenceCounter + 29) % 128);
        }

        return new ViewAdListenerWrapper(this, l2, l);
    }


    /**
     * Looks up the listener registered under the event name and calls onEvent with a new empty
     * JSONObject, the activity and the bundle, which is null for most events. When no listener is
     * registered, the event is dropped.
     */
    private void dispatchEvent(String name, Activity activity, Bundle bundle) {
        sequenceCounter = ((stateIndex + 49) % 128);

        LocalEvent l;

        if (sequenceCounter % 2 == 0) {
            l = eventListeners.get(name);
        } else {
            l = eventListeners.get(name);
            ((AdEventHolder) null).superHashCode();
        }

        if (l != null) {
            l.onEvent(new JSONObject(), activity, bundle);
        }
        stateIndex = ((sequenceCounter + 123) % 128);
        if (stateIndex % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Collects the connector's name, version and full SDK version, plus the activity's class name
     * under a decoded key. If a put throws JSONException, an error is logged and the object is
     * returned with whatever entries were put before the failure.
     */
    private JSONObject buildEventParams(Activity activity) {
        JSONObject params = new JSONObject();
        try {
            params.put(EVENT_KEY_INTEGRATION, getConnector().getConnectorName());
            params.put(EVENT_KEY_IV, getConnector().getConnectorVersion());
            params.put(EVENT_KEY_SIV, getConnector().getFullSdkVersion());
            // A null activity throws here from getClass, and the JSONException handler does not
            // catch that.
            params.put(decryptString("").intern(), activity.getClass().getName());
            sequenceCounter = ((stateIndex + 121) % 128);
        } catch (JSONException e) {
            LogUtils.LogError(decryptString("").intern(), decryptString("").intern());
        }
        sequenceCounter = ((stateIndex + 51) % 128);
        if (sequenceCounter % 2 != 0) {
            int i = 85 / 0;
        }
        return params;
    }

    /**
     * View-event keys are built as prefix, then a decoded string, then name. A registration must
     * use that same composite identifier to receive the event. A matched listener gets the JSON,
     * the view and one extra value; with no match nothing is called.
     */
    static void dispatchViewEvent(AdEventHolder holder, String prefix, String name, JSONObject json, View view,
            Object extra) {
        LocalEvent event = holder.eventListeners.get(prefix + decryptString("").intern() + name);
        if (event != null) {
            sequenceCounter = ((stateIndex + 69) % 128);
            event.onEvent(json, view, extra);
            sequenceCounter = ((stateIndex + 109) % 128);
        }
    }

    /**
     * Uses the same composite key as dispatchViewEvent but carries a second extra value for the
     * listener. Nothing is called when no listener is registered under the key.
     */
    static void dispatchViewEventWithExtras(AdEventHolder holder, String prefix, String name, JSONObject json,
            View view, Object extra, Object secondExtra) {
        LocalEvent event = holder.eventListeners.get(prefix + decryptString("").intern() + name);
        if (event != null) {
            stateIndex = ((sequenceCounter + 89) % 128);
            if (stateIndex % 2 == 0) {
                Object[] extras = new Object[5];
                extras[1] = view;
                extras[1] = extra;
                extras[2] = secondExtra;
                event.onEvent(json, extras);
            } else {
                event.onEvent(json, view, extra, secondExtra);
            }
            sequenceCounter = ((stateIndex + 89) % 128);
        }
        stateIndex = ((sequenceCounter + 77) % 128);
        if (stateIndex % 2 == 0) {
            int i = 59 / 0;
        }
    }

    // Decodes an XOR-obfuscated string: the first char is the per-string seed.
    private static String decryptString(String name) {
        char[] stringArray = null;
        if (name != null) {
            stateIndex = ((sequenceCounter + 59) % 128);
            if (stateIndex % 2 == 0) {
                stringArray = name.toCharArray();
                int length = ((Object[]) null).length;
            } else {
                stringArray = name.toCharArray();
            }
        }

        char seed = stringArray[0];
        char[] decryptedArray = new char[(stringArray.length - 1)];

        sequenceCounter = ((stateIndex + 121) % 128);

        // Index 0 holds the seed, so the output is one character shorter than the input. The
        // character at index i is XORed with i times the seed and with xorKey, then cut to 16
        // bits. Index 1 therefore mixes in the seed once, and index 3 mixes in three times the
        // seed.
        for (int i = 1; i < stringArray.length; i++) {
            decryptedArray[i - 1] = (char) (int) (stringArray[i] ^ i * seed ^ xorKey);
            sequenceCounter = ((stateIndex + 83) % 128);
        }

        String result = new String(decryptedArray);
        stateIndex = ((sequenceCounter + 123) % 128);
        return result;
    }

    // Called on a null reference so that the branches using it fail.
    private int superHashCode() {
        return super.hashCode();
    }
}
