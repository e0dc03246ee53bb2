/*
 * Toolkit a connector's ad listener builds on. It reads sections of the remote config and applies
 * their arrays to text, urls and JSON. It moves work onto the main or connector thread, sends
 * events through registered expanders, and attaches ad handlers for activities, window views and
 * views. It also chains listeners onto views and media players. setupListeners and register set
 * the listener up, and destroy and setConfig manage its lifetime and config.
 */
package com.dralatec.traceback;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import com.dralatec.traceback.internal.Snapshot;
import com.dralatec.traceback.internal.ValueOwnerBridge;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What a connector's ad listener offers its subclasses: config lookups, threads, event sending,
 * ad handlers and listener replacement. Subclasses set up their own listeners.
 */
public interface IConnectorAdListener {

    /**
     * Adds an expander whose data is merged into events this listener sends.
     */
    void addEventExpander(ConnectorEventExpander expander);
    /**
     * Calls the named function of the utils script with the arguments; the result or the error
     * arrives on the callback.
     */
    void callUtilsJsFunction(JsCallback callback, String functionName, Object... args);
    void clearActivityAdHandlers();
    void clearViewAdsHandlers();
    void clearWindowViewAdHandlers();
    IAgent getAgent();
    /**
     * Each Json and Array pair reads one config section: the Json form returns the whole section,
     * and the Array form returns one named array inside it.
     */
    JSONArray getConfigKeyArray(String keyName);
    JSONObject getConfigKeysJson();
    JSONArray getConfigQueryParamArray(String keyName);
    JSONObject getConfigQueryParamsJson();
    JSONArray getConfigRegexArray(String arrayKey);
    JSONObject getConfigRegexJson();
    ValueOwnerBridge getConnector();
    Context getContext();
    JSONObject getCurrentJson();
    /**
     * These three look up the named config array and apply it: first regex match in the text,
     * first query parameter the url has, and first key present in the JSON.
     */
    String getFirstMatchForRegexArrayKey(String text, String arrayName);
    String getFirstQueryParamForArrayKey(String url, String arrayName);
    String getFirstValueForArrayKey(JSONObject json, String arrayName);
    <T> T getObject(Class type, FieldDefinition definition);
    JSONObject getRemoteConfig();
    String getWebViewJs();
    boolean matchesOneFromRegexJson(String text, String arrayKey);
    /**
     * Runs a callback handed back by an ad SDK; the two-argument overload says whether it runs on
     * the main thread.
     */
    void onCallbackReceived(CallbackSafeRunnable r);
    void postDelayedOnConnectorThread(SafeRunnable r, long delay);
    void postDelayedOnMainThread(SafeRunnable r, long delay);
    /**
     * Misspelled duplicate of postDelayedOnMainThread, marked deprecated.
     */
    @Deprecated
    void postDeplayedOnMainThread(SafeRunnable r, long delay);
    void postOnConnectorThread(SafeRunnable r);
    void postOnMainThread(SafeRunnable r);
    /**
     * Registers a LocalEvent handler under one of the local event names; the next method does the
     * same and delivers the event on the main thread.
     */
    void registerForEvent(String identifier, LocalEvent listener);
    void registerForEventOnMainThread(String identifier, LocalEvent listener);
    @Deprecated
    void removeActivityListener(JSONObject activityDescription);
    void removeFrameListener(FrameListener listener);
    @Deprecated
    void removeViewListeners(JSONObject triggers);
    @Deprecated
    void removeWindowViewListener(JSONObject viewDescription);
    /**
     * These four chain the given original listeners in the same way IAgent does.
     */
    void replaceOnClickListener(View v, View.OnClickListener oldOnClickListener);
    void replaceOnMediaCompletionListener(View clickTarget, MediaPlayer.OnCompletionListener originalListener);
    void replaceOnMediaPreparedListener(View clickTarget, MediaPlayer.OnPreparedListener originalListener);
    void replaceOnTouchListener(View v, View.OnTouchListener oldOnTouchListener);
    void runOnConnectorThread(SafeRunnable r);
    void runOnMainThread(SafeRunnable r);
    void sendEvent(String eventName, JSONObject obj);
    void setCurrentJson(JSONObject json);
    /**
     * Attaches the listener to activities the config describes; the overloads below also take the
     * previously set listener as oldListener or a ViewFilter.
     */
    void setupActivityAdHandler(JSONObject config, IActivityAdListener listener);
    @Deprecated
    void setupActivityListener(JSONObject activityDescription);
    void setupFrameListener(FrameListener listener);
    void setupViewAdsHandler(JSONObject config, IViewAdListener listener);
    @Deprecated
    void setupViewListeners(JSONObject triggers);
    void setupWindowViewAdHandler(JSONObject viewDescription, IWindowViewAdListener listener);
    @Deprecated
    void setupWindowViewListener(JSONObject viewDescription);
    <T> T getObject(Class type, FieldDefinition definition, T defaultValue);
    <T> T getObject(Class type, Object valueOrObject, FieldDefinition definition);
    <T> T getObject(Class type, Object valueOrObject, FieldDefinition definition, T defaultValue);
    void onCallbackReceived(CallbackSafeRunnable r, boolean onMainThread);
    void replaceOnMediaCompletionListener(MediaPlayer player, MediaPlayer.OnCompletionListener originalListener);
    void setupActivityAdHandler(JSONObject config, IActivityAdListener listener, IActivityAdListener oldListener);
    void setupViewAdsHandler(JSONObject config, IViewAdListener listener, IViewAdListener oldListener);
    @Deprecated
    void setupViewListeners(JSONObject triggers, ViewFilter filter);
    void setupWindowViewAdHandler(JSONObject viewDescription, IWindowViewAdListener listener, IWindowViewAdListener oldListener);
    void setupViewAdsHandler(JSONObject config, IViewAdListener listener, ViewFilter filter);
    void setupViewAdsHandler(JSONObject config, IViewAdListener listener, IViewAdListener oldListener, ViewFilter filter);

    /** Registers the listener's local events. */
    void setupListeners();

    /** Registers the listener's hooks into the ad SDK. */
    void register();

    /**
     * Ends this listener's work.
     */
    void destroy();

    /**
     * Takes a new config snapshot.
     */
    void setConfig(Snapshot snapshot);
}
