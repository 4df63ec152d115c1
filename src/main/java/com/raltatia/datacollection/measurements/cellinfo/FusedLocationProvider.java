/*
 * Keeps one process-wide fused location client and shares its fixes with registered listeners. The
 * constructor starts the handler thread, installs a callback that stores the newest fix of each
 * batch and calls notifyListeners, records whether GPS or network location is on, checks location
 * settings, and then requests updates on that thread. Each addListener registers again and replays
 * a cached fix that is under ten minutes old. Removing the last listener unregisters the callback,
 * calls stopThread and persists the location. getLastLocation and checkLocationSettings block the
 * caller for up to two seconds each.
 */
package com.raltatia.datacollection.measurements.cellinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.configurations.ConfigManager;
import com.raltatia.datacollection.configurations.LocationConfig;
import com.raltatia.datacollection.permissions.Permissions;
import com.raltatia.datacollection.fields.Prefs;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class FusedLocationProvider extends LocationListenerBase {

    private FusedLocationProvider(Context context,
                                  Prefs prefs,
                                  LocationConfig locationConfig) {
        super(locationConfig, prefs);
        this.context = context;
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);

        // The thread is started even without location permission, although requestLocationUpdates
        // would then return before reaching its own startThread call.
        startThread();

        locationCallback = new LocationCallback() {
            @Override
            public final void onLocationResult(LocationResult locationResult) {

                if (locationResult == null) {
                    return;
                }

                List<Location> list = locationResult.getLocations();
                // An empty batch still replaces lastLocation, with a TimeFixedLocation built from
                // null rather than keeping the previous fix.
                final int size = list.size();
                // Keep the newest location of the batch
                lastLocation = new TimeFixedLocation(size == 0 ? null : list.get(size - 1));

                notifyListeners();
            }
        };

        // Initialise location
        updateLocationEnabledState();
        // Runs on the constructing thread and can block it for up to two seconds before updates
        // are requested.
        checkLocationSettings();

        requestLocationUpdates();
    }

    // region fields
    private Context context;
    private final FusedLocationProviderClient fusedLocationClient;

    private LocationCallback locationCallback;
    // endregion

    // region Listener interface

    @Override
    public final void addListener(LocationUpdateListener listener) {
        // A listener that is already present is not added twice, but the rest of the method still
        // runs for it.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }

        // Only a fix younger than ten minutes is replayed, and notifyListeners is called for every
        // registered listener, not just the new one.
        if (isRecentLocation(lastLocation)) {
            notifyListeners();
        }

        // Updates are requested again on every add, including when the callback is already
        // registered.
        requestLocationUpdates();
    }

    @Override
    public final void removeListener(LocationUpdateListener listener) {
        listeners.remove(listener);
        // Teardown happens only when the last listener leaves; removing an unknown listener from a
        // non-empty list does nothing else.
        if (listeners.isEmpty()) {
            // Unregister the location callback
            fusedLocationClient.removeLocationUpdates(locationCallback);
            stopThread();
            persistLocation();
        }
    }

    @Override
    public final boolean isActive() {
        return locationState.locationEnabled.get();
    }

    @Override
    public final TimeFixedLocation getLastLocation() {
        // Refresh the cached location, waiting up to two seconds
        if (Permissions.Holder.getInstance().hasLocationPermission()) {
            Task<Location> requestLocation =
                    this.fusedLocationClient.getLastLocation();

            try {
                // A timeout or failure is swallowed and the previously cached fix is kept.
                Tasks.await(requestLocation, 2L, TimeUnit.SECONDS);
                Location result = requestLocation.getResult();
                // A null result, for example when no fix is known yet, also leaves the cached
                // value unchanged.
                if (result != null) {
                    lastLocation = new TimeFixedLocation(result);
                }
            } catch (ExecutionException | InterruptedException | TimeoutException e) {
                // ignore
            }
        }
        // May be null or older than ten minutes; callers such as RecentLocationStatus test it with
        // isRecentLocation.
        return lastLocation;
    }

    // endregion

    @SuppressLint("MissingPermission")
    private void requestLocationUpdates() {
        boolean hasPermission = Permissions.Holder.getInstance().hasLocationPermission();
        // Without permission no thread is started and no updates are requested.
        if (!hasPermission) {
            return;
        }

        startThread();

        updateLocationEnabledState();

        // Updates are requested only when the GPS or network provider is enabled, so a device with
        // both off gets no callback registration.
        if (locationState.locationEnabled.get()) {
            checkLocationSettings();
            fusedLocationClient.requestLocationUpdates(getLocationRequest(), locationCallback, handlerThread.getLooper());
        }
    }

    private void checkLocationSettings() {
        LocationSettingsRequest settingsRequest = buildSettingsRequest();
        Task<LocationSettingsResponse> locationResultTask =
                LocationServices.getSettingsClient(context).checkLocationSettings(settingsRequest);

        try {
            LocationSettingsStates locationSettingsResult =
                    Tasks.await(locationResultTask, 2L, TimeUnit.SECONDS).getLocationSettingsStates();

            // The flag is the inverse of GPS usability: if GPS is usable it becomes false, and if
            // GPS is not usable it becomes true.
            locationState.setBalancePowerEnabled(!locationSettingsResult.isGpsUsable());
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            // A timeout or failed settings check also leaves the flag false.
            locationState.setBalancePowerEnabled(false);
        }
    }

    /**
     * 600000 ms is ten minutes: an age of 599999 ms counts as recent, while 600000 ms or a null
     * location does not.
     */
    static boolean isRecentLocation(TimeFixedLocation recentLocation) {
        return recentLocation != null &&
                recentLocation.getAgeMillis() < 600000L;
    }

    private void updateLocationEnabledState() {
        boolean physicalLocationEnabled = false;
        // Devices without the location feature are always recorded as disabled, whatever the
        // providers report.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION)) {
            LocationManager locationManager =
                    (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                    if (locationManager != null &&
                        (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
                        physicalLocationEnabled = true;
                    }
        }

        locationState.setLocationEnabled(physicalLocationEnabled);
    }

    // region InstanceHolder
    static final class InstanceHolder {
        /**
         * The holder idiom delays construction, with its thread start and blocking settings check,
         * until INSTANCE is first read.
         */
        static final FusedLocationProvider INSTANCE =
                new FusedLocationProvider(
                        AppContext.context,
                        Prefs.InstanceHolder.INSTANCE,
                        ConfigManager.getInstance().config);
    }
    // endregion

}
