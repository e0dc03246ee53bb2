// Stand-in for Play services' LocationServices (see FusedLocationProviderApi).
package com.google.android.gms.location;

public class LocationServices {
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
