// Stand-in for Google Play services' OAuth scope (see GoogleApiClient).
package com.google.android.gms.common.api;

public class Scope {
    final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }
}
