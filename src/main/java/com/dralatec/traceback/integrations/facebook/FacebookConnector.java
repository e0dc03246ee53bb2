/*
 * Connects the agent to an ad SDK: fixed names and version bounds come from decode, the SDK
 * version is read from a static String field found by reflection, and initialize loads web-view
 * scripts and registers ad listeners.
 */
package com.dralatec.traceback.integrations.facebook;

import android.content.Context;

import com.facebook.ads.internal.settings.AdSdkVersion;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.internal.ValueOwnerBridge;

/**
 * @brief The integration of the Facebook SDK - Responsible for discovering Facebook versions.
 */
public class FacebookConnector extends ValueOwnerBridge {

    public FacebookConnector(Context context, IAgent agent) {
        super(context, agent);
    }

    @Override
    public String getConnectorName() {
        return decode("").intern();
    }

    @Override
    public String getConnectorDisplayName() {
        return decode("").intern();
    }

    @Override
    public String getConnectorVersion() {
        return decode("").intern();
    }

    @Override
    public String getSdkVersion() {
        try {
            // get(null) reads the field as a static one; any Throwable, including a class that
            // cannot be loaded, falls through to the second class.
            return (String) getAgent().getFirstFieldOfType(AdSdkVersion.class, String.class).get(null);
        } catch (Throwable _t) {
            // Fall back to the AdSdkVersion class in com.facebook.ads.internal
            try {
                return (String) getAgent().getFirstFieldOfType(com.facebook.ads.internal.AdSdkVersion.class, String.class).get(null);
            } catch (Throwable _ta) {
                // Callers receive null when neither class yields a readable field.
                return null;
            }
        }
    }

    @Override
    public String getMinSdkVersion() {
        return decode("").intern();
    }

    @Override
    public String getMaxSdkVersion() {
        return decode("").intern();
    }

    @Override
    public String getMinAgentVersion() {
        return decode("").intern();
    }

    @Override
    public void initialize() {
        loadWebViewJs(decode("").intern(), decode("").intern(), decode("").intern());
        addAdListener(new InterstitialAdIntegration(this));
        addAdListener(new BannerAdIntegration(this));
        addAdListener(new NativeAdListenerIntegration(this));
        // The native ad integration is added only when the resolver, built from whether the SDK is
        // linked, reports it available.
        ClassResolver nativeAdResolver = ClassResolver.create(getAgent().isSdkLinked());
        if (nativeAdResolver.isAvailable()) {
            addAdListener(new NativeAdIntegration(this));
        }
    }

    /**
     * Decodes an obfuscated string: the first character is the seed, each following
     * character is XORed with its index times the seed and with the decode key.
     */
    private static String decode(String input) {
        char[] inputChars = input != null
                ? input.toCharArray() : null;
        char initialValue = inputChars[0];
        char[] temp = new char[inputChars.length - 1];

        for (int i = 1; i < inputChars.length; i++) {
            // The char is widened to long for the XOR and cast back, so only the low 16 bits of i
            // times the seed and of decodeKey matter; with seed 97 at i = 2, the value 194 is
            // mixed in.
            temp[i - 1] = (char) (inputChars[i] ^ (i * initialValue) ^ decodeKey);
        }

        return new String(temp);
    }

    private static long decodeKey = 6902955250491865062L;
}
