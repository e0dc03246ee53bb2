// Stand-in for Play services' ResultCallback (see location.FusedLocationProviderApi).
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
