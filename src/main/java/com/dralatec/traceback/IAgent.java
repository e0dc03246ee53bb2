/*
 * Service surface the SDK hands to connectors. It provides the ad event sink and the connector
 * thread, reflective lookups into other SDKs' objects, and JSON, URL and regex helpers that take
 * their patterns or names as JSON arrays from config. It also chains listeners onto views and
 * media players and serves backend-fetched config and scripts. The three backend getters return a
 * value at once and may later call the listener with a newer one, so callers must handle both the
 * immediate value and a later update.
 */
package com.dralatec.traceback;

import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;

import com.dralatec.traceback.internal.AdTracker;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the SDK gives its connectors.
 */
public interface IAgent {

    /** Where connectors send their ad events. */
    AdTracker getAdEventSender();

    /** The thread connectors run on. */
    Handler getConnectorHandler();

    /**
     * Ends the agent's work for the connectors it serves.
     */
    void shutdown();

    /**
     * Reports an error tied to one connector by name, with a tag, a message and the throwable that
     * caused it.
     */
    void sendErrorForIntegration(String tag, String message, String connectorName, Throwable error);

    // Reflection on the ad SDKs' objects

    /** The fields of the object's class, with those of its superclasses when asked. */
    Field[] getFields(Object object, boolean withSuperclasses);

    /** The first field of the object's class (or a superclass) that holds the type. */
    Field getFirstFieldOfType(Object object, Class type);

    /** The first field of the class (or a superclass) that holds the type; static fields too. */
    Field getFirstFieldOfType(Class owner, Class type);

    /** As above, among the fields with all of the included and none of the excluded modifiers. */
    Field getFirstFieldOfType(Class owner, Class type, int modifiersToInclude, int modifiersToExclude);

    /** As above, of exactly the type when asked, else of the type or a subtype. */
    Field getFirstFieldOfType(Class owner, Class type, boolean exactType);

    /** A field reached from the object through fields of the named packages, that the checker accepts. */
    ObjectField getObjectField(Object object, ObjectFieldChecker checker, FieldGetter getter, List<String> classPrefixes, int maxDepth);

    /** The first string field of the object whose value matches the pattern. */
    String getFirstString(Object object, String pattern);

    /** The value of the defined field of the class, read on the object (null for a static one), or the default. */
    <T> T getObject(Class owner, Object object, FieldDefinition definition, T defaultValue);

    // JSON and matching

    JSONObject copyJSONObject(JSONObject json);

    /**
     * Same as the one-argument copy, with a flag choosing a deep copy.
     */
    JSONObject copyJSONObject(JSONObject json, boolean deep);

    /** Puts the source's entries into the target. */
    void copyJSONEntries(JSONObject target, JSONObject source);

    /**
     * Returns the value of the one named parameter from the url's query string.
     */
    String getQueryParameter(String url, String name);

    /** The value of the first of the named query parameters the url has. */
    String getFirstQueryParam(String url, JSONArray names);

    /** The first match (its first group, if it has one) of the patterns in the text. */
    String getFirstRegexMatch(String text, JSONArray patterns);

    /**
     * True when the text matches at least one of the patterns in the array.
     */
    boolean matchesOne(String text, JSONArray patterns);

    /** The first of the keys the object has. */
    String getFirstKey(JSONObject json, JSONArray keys);

    // Frames and listeners

    void setupFrameListener(FrameListener listener);

    /**
     * Counterpart of setupFrameListener for the same listener object.
     */
    void removeFrameListener(FrameListener listener);

    /** Chains the listener after the view's own click listener. */
    void replaceOnClickListener(View view, View.OnClickListener listener);

    /** Chains the listener before the view's own touch listener. */
    void replaceOnTouchListener(View view, View.OnTouchListener listener);

    /**
     * Chains a completion listener onto a media player reached either through a view or given
     * directly in the overload below.
     */
    void replaceOnMediaCompletionListener(View view, MediaPlayer.OnCompletionListener listener);

    void replaceOnMediaCompletionListener(MediaPlayer player, MediaPlayer.OnCompletionListener listener);

    /**
     * Chains a prepared listener onto the media player reached through the view.
     */
    void replaceOnMediaPreparedListener(View view, MediaPlayer.OnPreparedListener listener);

    // Values from the backend: the cached one now, a fresh one to the listener later

    String getConfig(String clientId, String clientVersion, OnValueReceivedListener listener);

    /**
     * Works like getConfig, for the utils script and, below, the WebView script.
     */
    String getUtilsJs(String clientId, String clientVersion, OnValueReceivedListener listener);

    String getWebViewJs(String clientId, String clientVersion, OnValueReceivedListener listener);

    /** The SDK's settings from the backend. */
    JSONObject getCommonConfig();

    /**
     * Builds a JavaScript context from the script; its functions are then called through
     * JsContext.callFunction, and the result comes back through a JsCallback.
     */
    JsContext createJsContext(String script);

    /** Whether connectors reference the ad SDKs' classes directly rather than load them by name. */
    boolean isSdkLinked();
}
