package com.facebook.ads.internal;

/**
 * Stand-in for the version holder of Facebook Audience Network releases before 4.99 (later ones,
 * like the one in the build, keep it in com.facebook.ads.internal.settings). The ad-tracking SDK's
 * connector falls back on it; no served release has both, so its one member is here, empty.
 */
public class AdSdkVersion {
    /**
     * Null here, while the library's own class holds its version string.
     */
    public static String BUILD;
}
