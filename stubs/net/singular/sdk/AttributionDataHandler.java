// Stand-in for Singular's attribution handler type (net.singular.sdk.AttributionDataHandler). The
// ad-tracking SDK's implementation of it holds no methods, so it has none.
package net.singular.sdk;

public interface AttributionDataHandler {
}
