package com.dralatec.traceback.internal;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.VideoView;

import com.dralatec.traceback.FieldDefinition;
import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.JsContext;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;
import com.dralatec.traceback.OnValueReceivedListener;

import java.lang.reflect.Field;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the SDK gives its connectors: the event sender and the connector thread, reflection on the
 * ad SDKs' objects, listener replacement, backend values and a JavaScript context.
 */
final class ConnectorAgent implements IAgent {

    private final HandlerThread connectorThread = new HandlerThread("TracebackConnectors");
    private final Handler connectorHandler;
    private final AdTracker adTracker;
    private final Context context;
    private final ValueRegistry values;
    private final SettingsStore settings;
    private final ServiceHolder services = new ServiceHolder();
    private JsWebView jsWebView;

    ConnectorAgent(Context context, ValueRegistry values, AdRequester requester, SettingsStore settings) {
        connectorThread.start();
        connectorHandler = new Handler(connectorThread.getLooper());
        adTracker = new AdTracker(context, connectorHandler, requester, settings);
        this.context = context.getApplicationContext();
        this.values = values;
        this.settings = settings;
    }

    @Override
    public final AdTracker getAdEventSender() {
        return adTracker;
    }

    @Override
    public final Handler getConnectorHandler() {
        return connectorHandler;
    }

    /** Stops the connector thread once the tasks already posted have run. */
    @Override
    public final void shutdown() {
        connectorThread.quitSafely();
    }

    @Override
    public final void sendErrorForIntegration(String tag, String message, String connectorName, Throwable error) {
        ErrorReporter.logErrorWithMessage(tag, message, connectorName, error);
    }

    @Override
    public final Field[] getFields(Object object, boolean withSuperclasses) {
        return FieldFinder.getAllFields(object.getClass(), withSuperclasses, -1);
    }

    @Override
    public final Field getFirstFieldOfType(Object object, Class type) {
        return getFirstFieldOfType(object.getClass(), type);
    }

    @Override
    public final Field getFirstFieldOfType(Class owner, Class type) {
        return getFirstFieldOfType(owner, type, 0, 0);
    }

    @Override
    public final Field getFirstFieldOfType(Class owner, Class type, int modifiersToInclude, int modifiersToExclude) {
        return services.getReflector().findField(owner, type, 0, false, modifiersToInclude, modifiersToExclude, true, -1);
    }

    @Override
    public final Field getFirstFieldOfType(Class owner, Class type, boolean exactType) {
        return services.getReflector().findField(owner, type, 0, exactType, 0, 0, true, -1);
    }

    @Override
    public final ObjectField getObjectField(Object object, ObjectFieldChecker checker, FieldGetter getter, List<String> classPrefixes, int maxDepth) {
        return services.getScanner().findField(object, checker, getter, classPrefixes, maxDepth, true);
    }

    @Override
    public final String getFirstString(Object object, String pattern) {
        return FieldFinder.findStringValue(object, pattern);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final <T> T getObject(Class owner, Object object, FieldDefinition definition, T defaultValue) {
        Field field = services.getReflector().findFieldByDefinition(owner, definition);
        if (field == null) {
            return defaultValue;
        }
        try {
            Object value = field.get(object);
            return value != null ? (T) value : defaultValue;
        } catch (IllegalAccessException e) {
            return defaultValue;
        }
    }

    @Override
    public final JSONObject copyJSONObject(JSONObject json) {
        return JsonUtils.copy(json);
    }

    @Override
    public final JSONObject copyJSONObject(JSONObject json, boolean deep) {
        return JsonUtils.copy(json, deep);
    }

    @Override
    public final void copyJSONEntries(JSONObject target, JSONObject source) {
        if (source != null) {
            JsonUtils.merge(target, source);
        }
    }

    @Override
    public final String getQueryParameter(String url, String name) {
        try {
            return Uri.parse(url).getQueryParameter(name);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public final String getFirstQueryParam(String url, JSONArray names) {
        for (int i = 0; names != null && i < names.length(); i++) {
            String value = getQueryParameter(url, names.optString(i));
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    @Override
    public final String getFirstRegexMatch(String text, JSONArray patterns) {
        for (int i = 0; text != null && patterns != null && i < patterns.length(); i++) {
            Matcher matcher = Pattern.compile(patterns.optString(i)).matcher(text);
            if (matcher.find()) {
                return matcher.groupCount() > 0 ? matcher.group(1) : matcher.group();
            }
        }
        return null;
    }

    @Override
    public final boolean matchesOne(String text, JSONArray patterns) {
        for (int i = 0; text != null && patterns != null && i < patterns.length(); i++) {
            if (Pattern.compile(patterns.optString(i)).matcher(text).find()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final String getFirstKey(JSONObject json, JSONArray keys) {
        for (int i = 0; keys != null && i < keys.length(); i++) {
            if (json.has(keys.optString(i))) {
                return keys.optString(i);
            }
        }
        return null;
    }

    @Override
    public final void setupFrameListener(FrameListener listener) {
        FrameListenerManager.getInstance().addListener(listener);
    }

    @Override
    public final void removeFrameListener(FrameListener listener) {
        FrameListenerManager.getInstance().removeListener(listener);
    }

    /** A listener that can't be read is left alone: the app's own must not be lost. */
    @Override
    public final void replaceOnClickListener(View view, View.OnClickListener listener) {
        View.OnClickListener own = services.getReflector().getOnClickListener(view);
        if (own != null && !(own instanceof ChainedClickListener)) {
            view.setOnClickListener(new ChainedClickListener(listener, own));
        }
    }

    @Override
    public final void replaceOnTouchListener(View view, View.OnTouchListener listener) {
        View.OnTouchListener own = services.getReflector().getOnTouchListener(view);
        if (own != null && !(own instanceof ForwardingTouchListener)) {
            view.setOnTouchListener(new ForwardingTouchListener(own, listener));
        }
    }

    @Override
    public final void replaceOnMediaCompletionListener(View view, MediaPlayer.OnCompletionListener listener) {
        services.getReflector().wrapCompletionListener(VideoView.class, view, listener);
    }

    @Override
    public final void replaceOnMediaCompletionListener(MediaPlayer player, MediaPlayer.OnCompletionListener listener) {
        services.getReflector().wrapCompletionListener(MediaPlayer.class, player, listener);
    }

    @Override
    public final void replaceOnMediaPreparedListener(View view, MediaPlayer.OnPreparedListener listener) {
        services.getReflector().wrapPreparedListener(view, listener);
    }

    @Override
    public final String getConfig(String clientId, String clientVersion, OnValueReceivedListener listener) {
        return values.fetchValue(clientId, clientVersion, listener);
    }

    @Override
    public final String getUtilsJs(String clientId, String clientVersion, OnValueReceivedListener listener) {
        return values.requestValue(clientId, clientVersion, listener);
    }

    @Override
    public final String getWebViewJs(String clientId, String clientVersion, OnValueReceivedListener listener) {
        return values.requestRemoteValue(clientId, clientVersion, listener);
    }

    @Override
    public final JSONObject getCommonConfig() {
        return settings.getData();
    }

    /** Scripts share one hidden WebView, made on first use. */
    @Override
    public final synchronized JsContext createJsContext(String script) {
        if (jsWebView == null) {
            jsWebView = new JsWebView(context);
        }
        return new WebBridge(jsWebView, script);
    }

    /** Connectors are built with the ad SDKs they read, so their classes are referenced directly. */
    @Override
    public final boolean isSdkLinked() {
        return true;
    }
}
