package com.dralatec.traceback.internal;

import android.content.Context;
import android.text.TextUtils;

import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.IConnector;
import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.JsContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base class of the outside connectors: it gathers the ad listeners, the JS context and the calls to the agent.
 */
public abstract class ValueOwnerBridge implements IConnector {
    // The shared log tag; its "DRALATEC " prefix makes it easy to filter.
    public static final String TAG = "DRALATEC DralatecConnectorInternal";

    // Table of the encrypted strings (as shorts, used only when the byte table is null).
    private static short[] cipherShorts;
    // Table of the encrypted strings (as bytes).
    private static byte[] cipherBytes = {};
    // Offset of the first character.
    private static int charBase = 1924551678;
    // Offset of the length.
    private static int lengthBias = 30;
    // Offset of the table index.
    private static int indexBase = -857975897;

    private final IAgent agent;
    private final Context appContext;
    // The listeners registered through addAdListener.
    List<AdEventHolder> adListeners;

    // The JS engine context.
    private JsContext jsContext;
    // The cached WebView JS script.
    private String webViewJsSource;
    // The connector's own config (from loadRemoteConfig).
    private JSONObject commonConfig;

    protected ValueOwnerBridge(Context appContext, IAgent agent) {
        // Keep the given appContext and agent.
        this.appContext = appContext.getApplicationContext();
        this.agent = agent;

        // Set up the listener list and the config object.
        adListeners = new ArrayList<AdEventHolder>();
        commonConfig = new JSONObject();
    }

    /**
     * Adds an ad listener.
     *
     * @param adListener the ad listener
     */
    @Override
    public void addAdListener(AdEventHolder adListener) {
        // Add the given ad listener to the listener list.
        adListeners.add(adListener);
    }

    /**
     * Returns the {@link IAgent} that does the communication.
     *
     * @return the agent for communication
     */
    @Override
    public IAgent getAgent() {
        // Return the IAgent instance.
        return agent;
    }

    /**
     * Returns the appContext.
     *
     * @return the app context.
     */
    @Override
    public Context getContext() {
        // Return the application context.
        return appContext;
    }

    /**
     * Returns the DRALATEC SDK version.
     *
     * @return the DRALATEC SDK version.
     */
    @Override
    public String getFullSdkVersion() {
        // Return the result of getSdkVersion() as it is.
        return this.getSdkVersion();
    }

    /**
     * Loads the remote config: parses the given config first, then the config the agent returns.
     *
     * @param commonRemoteConfig the config as a JSON string
     * @param clientId           the first argument passed to the agent
     * @param clientVersion      the second argument passed to the agent
     */
    @Override
    public void loadRemoteConfig(String commonRemoteConfig, String clientId, String clientVersion) {
        // Parse the given remote config and keep it as an object for later use.
        parseCommonConfig(commonRemoteConfig);

        // Ask the agent for the config.
        String config = getAgent().getConfig(clientId, clientVersion, new ValueReceiverAdapter(this));
        // Parse the config the agent returns (an empty one keeps the old config).
        parseCommonConfig(config);
    }

    /**
     * Loads the utils.js content and makes the JS context from it.
     *
     * @param utilsJs    the Utils.js script content (as a string)
     * @param clientId   the first argument passed to the agent
     * @param clientVersion the second argument passed to the agent
     */
    @Override
    public void loadUtilsJs(String utilsJs, String clientId, String clientVersion) {
        initJsContext(utilsJs);
        initJsContext(getAgent().getUtilsJs(clientId, clientVersion, new ValueForwarder(this)));
    }

    /**
     * Loads the webview.js content and caches it.
     *
     * @param webViewJs   the WebView JS script content (as a string)
     * @param clientId    the first argument passed to the agent
     * @param clientVersion the second argument passed to the agent
     */
    @Override
    public void loadWebViewJs(String webViewJs, String clientId, String clientVersion) {
        // Cache the given WebView JS script.
        setWebViewJsSource(webViewJs);
        // Cache the WebView JS script the agent returns (an empty one keeps the old value).
        setWebViewJsSource(getAgent().getWebViewJs(clientId, clientVersion, new ValueReceiver(this)));
    }

    /**
     * Sends the config to each ad listener.
     *
     * @param snapshot the config value.
     */
    @Override
    public void setConfig(Snapshot snapshot) {
        // Tell every ad listener that the config was updated.
        for (AdEventHolder adListener : adListeners) {
            adListener.setConfig(snapshot);
        }
    }

    /**
     * Unregisters all events and destroys the ad listeners.
     */
    @Override
    public void shutdown() {
        // Unregister each listener's events and destroy it.
        for (AdEventHolder adListener : adListeners) {
            adListener.unregisterFromAllEvents();
            adListener.destroy();
        }
    }

    /**
     * Lets every ad listener register its own event listeners.
     */
    void setupAdListeners() {
        for (AdEventHolder adListener : adListeners) {
            adListener.setupListeners();
        }
    }

    /**
     * Returns the JS context.
     *
     * @return the JS context.
     */
    private synchronized JsContext getJsContext() {
        // Return the JsContext instance.
        return jsContext;
    }

    /**
     * A proxy for the JsContext, for use in subclasses.
     *
     * @param jsCallback     the JS callback.
     * @param functionName   the function name.
     * @param jsonParameters the json parameters.
     */
    protected final void callJsFunction(JsCallback jsCallback, String functionName, Object... jsonParameters) {
        getJsContext().callFunction(jsCallback, functionName, jsonParameters);
    }

    /**
     * Gets the WebView's JavaScript (cached).
     *
     * @return The WebView JavaScript source.
     */
    protected final synchronized String getWebViewJsSource() {
        // Return the WebView JavaScript source.
        return webViewJsSource;
    }

    /**
     * Sets the WebView's JavaScript (cached).
     *
     * @param webViewJs the WebView JavaScript source.
     */
    synchronized final void setWebViewJsSource(String webViewJs) {
        // Update the cache only when the given script is not empty.
        if (!TextUtils.isEmpty(webViewJs)) {
            webViewJsSource = webViewJs;
        }
    }

    /**
     * Makes the JS context from the given script.
     *
     * @param script The JS source.
     */
    synchronized final void initJsContext(String script) {
        // An empty script is ignored.
        if (!TextUtils.isEmpty(script)) {
            jsContext = getAgent().createJsContext(script);
        }
    }

    /**
     * Returns the merged config (the agent's common config + this connector's config).
     *
     * @return the merged config.
     */
    protected final synchronized JSONObject getMergedConfig() {
        // Copy the agent's common config, then merge in this connector's config.
        JSONObject config = getAgent().copyJSONObject(getAgent().getCommonConfig());
        getAgent().copyJSONEntries(config, commonConfig);

        return config;
    }

    /**
     * Parses commonRemoteConfig.
     *
     * @param commonRemoteConfig the config to parse (a JSON string).
     */
    synchronized void parseCommonConfig(String commonRemoteConfig) {
        // Parse only when a config was given.
        if (!TextUtils.isEmpty(commonRemoteConfig)) {
            try {
                // Parse the remote config JSON string into an object.
                commonConfig = new JSONObject(commonRemoteConfig);
            } catch (JSONException e) {
                // Log the exception to help find the problem.
                ErrorReporter.logError(decodeString((short) 0, (byte) 0, -31, -1924551595, 857975897).intern(),
                        decodeString((short) 0, (byte) 0, -31, -1924551609, 857975927).intern(), e, false);
            }
        }
    }

    /**
     * Decodes an encrypted string from the static table.
     */
    private static String decodeString(short delta, byte mask, int length, int firstChar, int offset) {
        StringBuilder builder = new StringBuilder();
        int count = length + lengthBias;
        // When the length is -1, the real length is read from the table.
        boolean countFromTable = count == -1;
        if (countFromTable) {
            byte[] bytes = cipherBytes;
            if (bytes != null) {
                count = (byte) (bytes[indexBase + offset] + lengthBias);
            } else {
                count = (short) (cipherShorts[indexBase + offset] + lengthBias);
            }
        }
        if (count > 0) {
            int index = offset + count - 2 + indexBase + (countFromTable ? 1 : 0);
            char current = (char) (firstChar + charBase);
            builder.append(current);
            // Each further character is the previous one plus a difference from the table (read backwards).
            for (int i = 1; i < count; i++) {
                short step;
                if (cipherBytes != null) {
                    step = (byte) (cipherBytes[index] + delta);
                } else {
                    step = (short) (cipherShorts[index] + delta);
                }
                index--;
                current += step ^ mask;
                builder.append(current);
            }
        }
        return builder.toString();
    }
}
