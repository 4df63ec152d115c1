/*
 * Provides locations through a GoogleApiClient whose callbacks run on the base class's handler
 * thread. A client is built and connected when context and permission allow; onConnected records
 * the location-mode state and starts an asynchronous settings check. Its result sets the
 * balanced-power flag, then either delivers a last fix under the freshness limit or requests
 * updates. Removing the last listener posts a teardown five seconds later; addListener cancels it.
 * If the teardown runs, it disconnects, calls stopThread and drops the client, so the next
 * addListener builds a new one. apiClient and listeners are touched both by the synchronized
 * methods and by runnables on the handler thread.
 */
package com.raltatia.datacollection.measurements.cellinfo;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsApi;
import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.configurations.ConfigManager;
import com.raltatia.datacollection.configurations.LocationConfig;
import com.raltatia.datacollection.permissions.Permissions;
import com.raltatia.datacollection.fields.Prefs;

import java.util.concurrent.atomic.AtomicBoolean;

public final class PlayServicesLocationProvider extends LocationListenerBase
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private PlayServicesLocationProvider(Context context,
                                         Prefs prefs,
                                         LocationConfig locationConfig,
                                         GoogleApiClient.Builder clientBuilder,
                                         LocationModeChecker locationModeChecker,
                                         Permissions permissions,
                                         FusedLocationProviderApi locationApi,
                                         SettingsApi settingsApi) {
        super(locationConfig, prefs);
        this.context = context;
        this.clientBuilder = clientBuilder;
        this.locationModeChecker = locationModeChecker;
        // The Permissions object is used here only for hasLocationPermission checks.
        this.connectivityChecker = permissions;
        this.locationApi = locationApi;
        this.settingsApi = settingsApi;


        apiClient = buildApiClient();
        // With no context or no permission the client stays null, and nothing connects until a
        // later addListener succeeds in building one.
        if (apiClient != null) {
            connectApiClient(apiClient);
        }
    }

    // region fields
    private Context context;
    private GoogleApiClient apiClient;
    private GoogleApiClient.Builder clientBuilder;

    private LocationModeChecker locationModeChecker;
    private Permissions connectivityChecker;
    private FusedLocationProviderApi locationApi;
    private SettingsApi settingsApi;


    /**
     * True while a teardown is posted and not yet run, so repeated last-listener removals post
     * stopRunnable only once.
     */
    private AtomicBoolean removalPending = new AtomicBoolean(false);
    private Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            removalPending.set(false);
            // Listeners are checked again because one may have been added after the teardown was
            // posted.
            if (listeners.isEmpty()) {
                // Updates are removed and the client disconnected only if it is connected or still
                // connecting. The thread is stopped and the client dropped either way.
                if (apiClient != null &&
                        (apiClient.isConnected() || apiClient.isConnecting())) {

                    locationApi.removeLocationUpdates(apiClient, PlayServicesLocationProvider.this);
                    apiClient.disconnect();
                }

                stopThread();
                // The client delivers its callbacks on the stopped thread, so the next addListener
                // builds a new one.
                apiClient = null;
            }
        }
    };

    // endregion

    // region Listener Interface
    @Override
    public synchronized void addListener(LocationUpdateListener listener) {
        removalPending.set(false);
        // Cancels a posted teardown; the thread may not exist yet if no client was ever built.
        if (handlerThread != null && handlerThread.getLooper() != null) {
            new Handler(handlerThread.getLooper()).removeCallbacks(stopRunnable);
        }

        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }

        // A fix that passes LocationFreshness.isRecent is pushed through notifyListeners and no
        // connection is attempted; only a stale or missing fix leads to connecting.
        if (LocationFreshness.isRecent(lastLocation)) {
            notifyListeners();
        } else {
            if (apiClient == null) {
                apiClient = buildApiClient();
                // Without context or permission the listener stays registered but no client is
                // built and no updates follow.
                if (apiClient == null) {
                    return;
                }
            }

            connectApiClient(apiClient);
        }
    }

    @Override
    public synchronized void removeListener(LocationUpdateListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            // getAndSet lets only the first of several removals post the runnable; a re-add in
            // between resets the flag, so the next removal posts again.
            boolean alreadyPending = removalPending.getAndSet(true);
            if (handlerThread != null
                    && handlerThread.getLooper() != null
                    && !alreadyPending) {
                // Five seconds of delay let a listener that re-registers quickly keep the
                // connection and thread alive.
                new Handler(handlerThread.getLooper())
                        .postDelayed(stopRunnable, 5000L);
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location == null) {
            return;
        }

        // Every non-null fix is persisted and pushed through notifyListeners.
        updateLocation(new TimeFixedLocation(location));
    }

    @Override
    public TimeFixedLocation getLastLocation() {
        // Returns the cached fix without querying the API, so it can be null or stale.
        return lastLocation;
    }

    @Override
    public boolean isActive() {
        return locationState.locationEnabled.get();
    }
    // endregion

    // region ConnectionCallbacks
    @Override
    public void onConnected(Bundle bundle) {
        // The location-mode state is sampled only when a connection completes.
        locationState.setLocationEnabled(locationModeChecker.isLocationEnabled());
        requestLocationSettings();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }
    // endregion

    // region OnConnectionFailedListener
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }
    // endregion

    private void requestLocationSettings() {
        // Without permission no settings check runs, so no updates are requested after connecting.
        if (!connectivityChecker.hasLocationPermission()) {
            return;
        }
        checkSettings(apiClient);
    }

    private void updateLocation(TimeFixedLocation location) {
        lastLocation = location;
        persistLocation();

        notifyListeners();
    }

    // region Private methods

    private void checkSettings(GoogleApiClient client) {
        LocationSettingsRequest locationSettingsRequest = buildSettingsRequest();

        settingsApi.checkLocationSettings(client, locationSettingsRequest)
                .setResultCallback(new ResultCallback<LocationSettingsResult>() {
                    @Override
                    public void onResult(LocationSettingsResult locationSettingsResult) {
                        // Record the balanced power state.
                        Status status = locationSettingsResult.getStatus();
                        LocationSettings locationState = PlayServicesLocationProvider.this.locationState;
                        // Here the flag is true exactly when the settings check succeeds, unlike
                        // FusedLocationProvider, which derives it from GPS usability.
                        if (status.getStatusCode() != LocationSettingsStatusCodes.SUCCESS) {
                            locationState.setBalancePowerEnabled(false);
                        } else {
                            locationState.setBalancePowerEnabled(true);
                        }

                        // Request location update.
                        if (connectivityChecker.hasLocationPermission()) {
                            GoogleApiClient apiClient =
                                    PlayServicesLocationProvider.this.apiClient;
                            // Read from the current client field, which may have changed since the
                            // settings check started.
                            Location lastLocation = locationApi.getLastLocation(apiClient);
                            TimeFixedLocation recentLocation = null;
                            if (lastLocation != null) {
                                TimeFixedLocation timeFixedLocation = new TimeFixedLocation(lastLocation);
                                // A stale last fix is discarded, so the code falls through to
                                // requesting live updates.
                                if (LocationFreshness.isRecent(timeFixedLocation)) {
                                    recentLocation = timeFixedLocation;
                                }
                            }

                            // When a recent fix is used, continuous updates are not requested by
                            // this callback.
                            if (recentLocation != null) {
                                // Use the recent value for setup.
                                updateLocation(recentLocation);

                            } else if (connectivityChecker.hasLocationPermission()) {
                                // Request new location update

                                if (PlayServicesLocationProvider.this.apiClient != null && PlayServicesLocationProvider.this.apiClient.isConnected()) {
                                    locationApi.requestLocationUpdates(PlayServicesLocationProvider.this.apiClient,
                                            getLocationRequest(),
                                            PlayServicesLocationProvider.this);
                                } else {
                                    // No connected client: no updates are requested.
                                }
                            }
                        }
                    }
                });
    }

    private void connectApiClient(GoogleApiClient apiClient) {
        // A connected client goes straight to the settings check; a connecting one will reach it
        // through onConnected; otherwise connect is started.
        if (apiClient.isConnected()) {
            requestLocationSettings();
        } else if (!apiClient.isConnecting()) {
            apiClient.connect();
        }
    }

    private GoogleApiClient buildApiClient() {
        if (context == null) {
            return null;
        }

        if (!connectivityChecker.hasLocationPermission()) {
            return null;
        }

        // The thread must exist before its looper is taken for the handler and the client.
        startThread();

        Handler handler = new Handler(handlerThread.getLooper());
        // Clears any posted teardown so the client being built is not immediately dropped by
        // stopRunnable.
        removalPending.set(false);
        handler.removeCallbacks(stopRunnable);

        // The same builder instance is reused each time the client is rebuilt after a teardown.
        GoogleApiClient googleApiClient = clientBuilder
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .setHandler(new Handler(handlerThread.getLooper()))
                .build();
        return googleApiClient;

    }

    // endregion

    public static PlayServicesLocationProvider getInstance() {
        return InstanceHolder.INSTANCE;
    }

    // region InstanceHolder
    private static final class InstanceHolder {
        /**
         * The holder idiom creates the instance on first getInstance and connects immediately when
         * permission is granted.
         */
        private static final PlayServicesLocationProvider INSTANCE = create(
                AppContext.context,
                Prefs.InstanceHolder.INSTANCE,
                ConfigManager.getInstance().config,
                new GoogleApiClient.Builder(AppContext.context),
                new LocationModeChecker(AppContext.context),
                Permissions.Holder.getInstance(),
                LocationServices.FusedLocationApi,
                LocationServices.SettingsApi
        );
    }

    /**
     * Exposes the private constructor with every collaborator passed in, so other callers can
     * supply their own client builder, checkers and APIs.
     */
    public static PlayServicesLocationProvider create(Context context,
                                                      Prefs prefs,
                                                      LocationConfig locationConfig,
                                                      GoogleApiClient.Builder clientBuilder,
                                                      LocationModeChecker locationModeChecker,
                                                      Permissions connectivityChecker,
                                                      FusedLocationProviderApi locationApi,
                                                      SettingsApi settingsApi) {
        return new PlayServicesLocationProvider(context,
                prefs,
                locationConfig,
                clientBuilder,
                locationModeChecker,
                connectivityChecker,
                locationApi,
                settingsApi);
    }

    // endregion

}
