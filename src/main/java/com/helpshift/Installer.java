/*
 * Checks the install arguments, stores them in static fields and then builds the Core. init must
 * have been called with a provider first, and a failed check throws before any field changes.
 */
package com.helpshift;

import android.app.Application;

import com.helpshift.exceptions.InstallException;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The SDK's core entry: takes the API provider, then installs with the app's credentials, keeps
 * the install config and builds the SDK's Core.
 */
public class Installer {
    /**
     * Matches the whole string against letters, digits, underscore, dot and hyphen only, so
     * "app_1.x" passes and an empty or spaced value fails.
     */
    private static final Pattern KEY = Pattern.compile("[A-Za-z0-9_.\\-]+");
    /**
     * A host of letters, digits, dots and hyphens, with an optional colon and a port of one to
     * five digits.
     */
    private static final Pattern DOMAIN = Pattern.compile("[A-Za-z0-9.\\-]+(:[0-9]{1,5})?");

    static ApiProvider provider;
    static Application application;
    static String apiKey;
    static String domain;
    static String appId;
    static Map<String, Object> config = new HashMap<>();

    public static void init(ApiProvider apiProvider) {
        provider = apiProvider;
    }

    public static void install(Application app, String key, String domainName, String applicationId, Map<String, Object> installConfig) throws InstallException {
        if (provider == null) {
            throw new InstallException("install called before the API provider was set");
        }
        if (key == null || !KEY.matcher(key).matches()) {
            throw new InstallException("unusable api key: " + key);
        }
        if (domainName == null || !DOMAIN.matcher(domainName).matches()) {
            throw new InstallException("unusable domain: " + domainName);
        }
        if (applicationId == null || !KEY.matcher(applicationId).matches()) {
            throw new InstallException("unusable app id: " + applicationId);
        }
        application = app;
        apiKey = key;
        domain = domainName;
        appId = applicationId;
        // Copied, so later changes to the caller's map do not reach it; null becomes an empty map.
        config = installConfig != null ? new HashMap<>(installConfig) : new HashMap<String, Object>();
        Core.install(app, key, domainName, applicationId);
    }
}
