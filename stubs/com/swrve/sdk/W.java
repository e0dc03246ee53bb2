// Stand-in for Swrve's identify callback.
package com.swrve.sdk;

public interface W {
    /** Identified. */
    void a(String status, String swrveId);

    /** Not identified. */
    void a(int statusCode, String errorMessage);
}
