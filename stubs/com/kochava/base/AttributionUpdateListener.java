// Stand-in for Kochava's attribution update listener type (com.kochava.base.AttributionUpdateListener);
// the ad-tracking SDK only checks field types against it. Nothing is called on it.
package com.kochava.base;

public interface AttributionUpdateListener {
}
