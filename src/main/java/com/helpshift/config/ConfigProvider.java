/*
 * Keeps a single SettingsDM for the process in an instance created when the class loads. Every
 * caller of getInstance therefore reads and writes the same settings.
 */
package com.helpshift.config;

import com.helpshift.configuration.domainmodel.SettingsDM;

/**
 * Holds the SDK's settings, one set for the whole process.
 */
public class ConfigProvider {
    private static final ConfigProvider instance = new ConfigProvider();

    public final SettingsDM settings = new SettingsDM();

    public static ConfigProvider getInstance() {
        return instance;
    }
}
