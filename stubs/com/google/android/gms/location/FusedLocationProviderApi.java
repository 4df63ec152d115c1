// Stand-in for Play services' FusedLocationProviderApi (play-services-location): hands on to
// Android's LocationManager through the client's context.
package com.google.android.gms.location;

import android.location.Location;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> listeners = new ConcurrentHashMap<>();

    FusedLocationProviderApi() {
    }

    public Location getLastLocation(GoogleApiClient client) {
        return PlatformLocation.lastLocation(client.getContext());
    }

    /**
     * Returns nothing here; Play services returns a PendingResult of Status.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener platformListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        listeners.put(listener, platformListener);
        PlatformLocation.request(client.getContext(), request, platformListener,
                Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener platformListener = listeners.remove(listener);
        if (platformListener != null) {
            PlatformLocation.manager(client.getContext()).removeUpdates(platformListener);
        }
    }
}
