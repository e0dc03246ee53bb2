/*
 * Holds one shared provider instance, created when the class loads and returned by getInstance.
 */
package com.helpshift;

/**
 * The provider of all the SDK's APIs (support and campaigns), handed to Installer before install.
 */
public class ApiProvider {
    private static final ApiProvider instance = new ApiProvider();

    public static ApiProvider getInstance() {
        return instance;
    }
}
