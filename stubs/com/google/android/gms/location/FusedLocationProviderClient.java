// Stand-in for Play services' FusedLocationProviderClient (play-services-location): hands on to
// Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FusedLocationProviderClient {
    private final Context context;
    private final Map<LocationCallback, android.location.LocationListener> listeners = new ConcurrentHashMap<>();

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public Task<Location> getLastLocation() {
        return Tasks.forResult(PlatformLocation.lastLocation(context));
    }

    /**
     * A null looper falls back to the main looper here; Play services calls back on the calling
     * thread.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        android.location.LocationListener listener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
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
        listeners.put(callback, listener);
        try {
            PlatformLocation.request(context, request, listener, looper);
        } catch (SecurityException e) {
            listeners.remove(callback);
            return Tasks.forException(e);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        android.location.LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            PlatformLocation.manager(context).removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }
}
