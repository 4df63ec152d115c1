/*
 * Shared base for location providers. It keeps the last known location, builds Play services
 * location requests from LocationConfig, passes updates to registered listeners and saves the
 * location to preferences. The constructor loads the saved location first, so lastLocation is
 * non-null right after construction. Subclasses update lastLocation and locationState and then
 * call notifyListeners and persistLocation. startThread and stopThread manage a single
 * HandlerThread named LocationCallback.
 */
package com.raltatia.datacollection.measurements.cellinfo;

import android.content.SharedPreferences;
import android.os.HandlerThread;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.raltatia.datacollection.configurations.LocationConfig;
import com.raltatia.datacollection.fields.Prefs;

import java.util.concurrent.CopyOnWriteArrayList;

abstract class LocationListenerBase implements LocationProvider {
    private LocationConfig locationConfig;
    private Prefs deviceSettings;
    /**
     * Starts at zero, so the first persistLocation call always passes the 10 second throttle.
     */
    private long lastWriteTime;

    LocationSettings locationState;

    TimeFixedLocation lastLocation;
    LocationListenerBase(
            final LocationConfig locationConfig,
            final Prefs deviceSettings) {

        this.locationConfig = locationConfig;
        this.deviceSettings = deviceSettings;
        locationState = new LocationSettings();

        listeners = new CopyOnWriteArrayList<>();

        lastLocation = getSavedLocation();
    }

    /**
     * A copy-on-write list lets listeners be added or removed while notifyListeners is iterating,
     * because each loop runs over a snapshot.
     */
    CopyOnWriteArrayList<LocationUpdateListener> listeners;

    /**
     * Get an appropriate {@link com.google.android.gms.location.LocationRequest} based on power
     * setting.
     *
     * @return the request
     */
    final LocationRequest getLocationRequest() {
        final LocationRequest locationRequest;

        // balancePowerEnabled chooses only between balanced and high accuracy. Interval,
        // expiration and update count come from LocationConfig in both cases.
        if (locationState.balancePowerEnabled.get()) {
            locationRequest = buildRequest(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        } else {
            locationRequest = buildRequest(LocationRequest.PRIORITY_HIGH_ACCURACY);
        }
        return locationRequest;
    }

    /**
     * Builds a {@link LocationRequest} using the specified parameters
     * @param priority desired priority
     * @return the built request
     */
    private LocationRequest buildRequest(final int priority) {
        final LocationRequest locationRequest = new LocationRequest();

        locationRequest.setInterval(locationConfig.getIntervalMillis());
        locationRequest.setFastestInterval(locationConfig.getFastestIntervalMillis());

        final long expirationMillis = locationConfig.getExpirationMillis();
        // Expiration and update count are set only when positive, so a zero or negative config
        // value leaves the request's own default in place.
        if (expirationMillis > 0) {
            locationRequest.setExpirationDuration(expirationMillis);
        }

        final int numUpdates = locationConfig.getNumUpdates();
        if (numUpdates > 0) {
            locationRequest.setNumUpdates(numUpdates);
        }

        locationRequest.setPriority(priority);

        return locationRequest;
    }

    final LocationSettingsRequest buildSettingsRequest() {
        // Adding one request for each priority lets a settings check cover every mode this class
        // might request, not just the current one.
        final LocationSettingsRequest.Builder result =
                new LocationSettingsRequest.Builder()
                        .addLocationRequest(buildRequest(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY))
                        .addLocationRequest(buildRequest(LocationRequest.PRIORITY_HIGH_ACCURACY))
                        .addLocationRequest(buildRequest(LocationRequest.PRIORITY_LOW_POWER))
                        .addLocationRequest(buildRequest(LocationRequest.PRIORITY_NO_POWER));
        return result.build();
    }

    final void notifyListeners() {
        for (final LocationUpdateListener listener : listeners) {
            listener.onLocationUpdate(lastLocation, locationState);
        }
    }

    /**
     * Gives us a cached location
     *
     * @return Time fixed cached location
     */
    private TimeFixedLocation getSavedLocation() {
        final TimeFixedLocation location = new TimeFixedLocation("saved");
        final SharedPreferences savedLoc = deviceSettings.getPreferences();
        location.accuracy = savedLoc.getFloat("location_accuracy", 0);
        // Doubles are stored as long bit patterns because SharedPreferences has no double type,
        // and the default 0 decodes to 0.0. On a first run this gives a location at latitude 0 and
        // longitude 0, with time 0, provider "saved" and satellite count -1.
        location.altitude = Double.longBitsToDouble(
                savedLoc.getLong("location_altitude",0));
        location.speed = savedLoc.getFloat("location_speed",0);
        location.bearing = savedLoc.getFloat("location_bearing",0);
        location.longitude = Double.longBitsToDouble(
                savedLoc.getLong("location_longitude", 0));
        location.latitude = Double.longBitsToDouble(
                savedLoc.getLong("location_latitude", 0));
        location.provider = savedLoc.getString("location_provider", "saved");
        location.elapsedRealtimeMillis = savedLoc.getLong("location_time", 0);
        int satelliteCount = savedLoc.getInt("location_sat", -1);
        location.satelliteCount = satelliteCount;
        location.isFromMockProvider = savedLoc.getBoolean("location_mocking_enabled", false);
        return location;
    }

    /**
     * Saves the last location to the preferences, at most once every 10 seconds.
     */
    final void persistLocation() {
        // For example, with lastWriteTime at 50,000 ms, a call at 55,000 ms is skipped and a call
        // at 60,001 ms writes. lastWriteTime is updated before the write, so the next attempt is
        // held off for 10 seconds whatever the outcome.
        if (lastLocation != null
                && System.currentTimeMillis() > lastWriteTime
                + 10000L) {

            lastWriteTime = System.currentTimeMillis();
            final TimeFixedLocation savedLocation = lastLocation;

            if (savedLocation == null) {
                Object[] message = {"Attempt to write Invalid Location, Abort"};
                return;
            }

            SharedPreferences savedLoc = deviceSettings.getPreferences();
            SharedPreferences.Editor editLocation = savedLoc.edit();
            editLocation.putFloat("location_accuracy", savedLocation.accuracy);
            editLocation.putLong("location_altitude",Double.doubleToLongBits(
                    savedLocation.altitude));
            editLocation.putFloat("location_speed",savedLocation.speed);
            editLocation.putFloat("location_bearing",savedLocation.bearing);
            editLocation.putLong("location_longitude",Double.doubleToLongBits(
                    savedLocation.longitude));
            editLocation.putLong("location_latitude",Double.doubleToLongBits(
                    savedLocation.latitude));
            editLocation.putString("location_provider",savedLocation.provider);
            editLocation.putLong("location_time",savedLocation.elapsedRealtimeMillis);
            editLocation.putInt("location_sat", savedLocation.satelliteCount);
            editLocation.putBoolean("location_mocking_enabled",
                            savedLocation.isFromMockProvider);
                // commit writes synchronously on the calling thread, unlike apply.
                editLocation.commit();
        }
    }

    HandlerThread handlerThread;

    final void startThread() {
        // Calling startThread again while a thread exists does nothing.
        if (handlerThread == null) {
            handlerThread = new HandlerThread("LocationCallback");
            handlerThread.start();
        }

    }

    final void stopThread() {
        if (handlerThread != null) {
            handlerThread.quit();
            // The reference is cleared because a thread that has quit cannot be started again, so
            // the next startThread creates a new one.
            handlerThread = null;
        }
    }
}
