// Stand-in for Singular's SDK entry (net.singular.sdk.Singular), read by the ad-tracking SDK's
// Singular tracker (com.dralatec.traceback.internal.SingularAttributionFetcher). Called members only. Singular's
// attribution comes from its servers, which can't be had: none ever arrives here.
package net.singular.sdk;

import java.util.Map;

public class Singular {

    /** The attribution Singular received; null until it has one. */
    public static Map<String, String> getAttributionData() {
        return null;
    }
}
