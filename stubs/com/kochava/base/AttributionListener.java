// Stand-in for Kochava's attribution listener type (com.kochava.base.AttributionListener); the
// ad-tracking SDK only checks field types against it. Nothing is called on it.
package com.kochava.base;

public interface AttributionListener {
}
