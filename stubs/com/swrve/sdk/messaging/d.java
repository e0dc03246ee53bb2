// Stand-in for Swrve's in-app message custom button listener.
package com.swrve.sdk.messaging;

public interface d {
    void a(String customAction);
}
