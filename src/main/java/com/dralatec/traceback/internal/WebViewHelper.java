package com.dralatec.traceback.internal;

/**
 * Holds the WebView settings the SDK's backend sends.
 */
public final class WebViewHelper {

    private static SettingsStore2 settings = new SettingsStore2();

    public static synchronized void setSettings(SettingsStore2 value) {
        settings = value;
    }

    static synchronized SettingsStore2 access$5900() {
        return settings;
    }
}
