// Part of the Play services location stand-in: hands every request on to Android's
// LocationManager (gps for high accuracy, else network, else whichever provider is on).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

final class PlatformLocation {
    private PlatformLocation() {
    }

    static LocationManager manager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last-known fix of any provider, or null. */
    static Location lastLocation(Context context) {
        LocationManager manager = manager(context);
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            } catch (SecurityException e) {
                // Without the permission the provider gives nothing.
            }
        }
        return newest;
    }

    static String providerFor(Context context, LocationRequest request) {
        LocationManager manager = manager(context);
        String preferred = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        if (manager.isProviderEnabled(preferred)) {
            return preferred;
        }
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        return manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                ? LocationManager.NETWORK_PROVIDER : LocationManager.PASSIVE_PROVIDER;
    }

    static void request(Context context, LocationRequest request, android.location.LocationListener listener,
            Looper looper) {
        // Only priority and interval are used; Play services also honours fastest interval, update
        // count and expiration.
        manager(context).requestLocationUpdates(providerFor(context, request), request.getInterval(), 0f,
                listener, looper != null ? looper : Looper.getMainLooper());
    }

    static LocationSettingsStates settingsStates(Context context) {
        LocationManager manager = manager(context);
        return new LocationSettingsStates(manager.isProviderEnabled(LocationManager.GPS_PROVIDER),
                manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
