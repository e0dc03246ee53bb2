// Stand-in for Play services' fused location provider, which can't be had here: it serves a request
// from Android's LocationManager, on the provider that matches the priority (GPS for high accuracy,
// passive for no power, else network), the last known fix first. The request's result is a success
// once a fix is handed on, and a failure when none came within the caller's timeout.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class FusedLocationProviderApi {
    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                        LocationListener listener) {
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        String provider = request.priority == 100 ? LocationManager.GPS_PROVIDER
                : request.priority == 105 ? LocationManager.PASSIVE_PROVIDER : LocationManager.NETWORK_PROVIDER;
        // This Status turns successful only when a fix is handed on, and fails on timeout; in Play
        // services it tells only whether the request was registered.
        Relay relay = new Relay(manager, listener, request.numUpdates, new PendingResult<Status>(new Status(false)));
        relay.last = manager.getLastKnownLocation(provider);
        // Interval and distance are 0, so fixes come as often as the provider gives them; Play
        // services' requests default to an hour.
        manager.requestLocationUpdates(provider, 0, 0, relay, Looper.myLooper());
        if (relay.last != null) {
            new Handler(Looper.myLooper()).post(relay);
        }
        return relay.result;
    }

    /** Hands Android's fixes on to the listener until the number asked for is reached. */
    static final class Relay implements android.location.LocationListener, Runnable {
        final LocationManager manager;
        final LocationListener listener;
        final PendingResult<Status> result;
        int updatesLeft;
        Location last;

        Relay(LocationManager manager, LocationListener listener, int numUpdates, PendingResult<Status> result) {
            this.manager = manager;
            this.listener = listener;
            this.updatesLeft = numUpdates;
            this.result = result;
        }

        @Override
        public void run() {
            onLocationChanged(last);
        }

        @Override
        public void onLocationChanged(Location location) {
            if (updatesLeft <= 0) {
                return;
            }
            if (--updatesLeft == 0) {
                manager.removeUpdates(this);
            }
            listener.onLocationChanged(location);
            result.setResult(new Status(true));
        }
    }
}
