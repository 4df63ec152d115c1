package com.raltatia.datacollection.measurements.cellinfo;

import com.raltatia.datacollection.measurements.BaseMeasurement;
import com.raltatia.datacollection.measurements.MeasurementTypes.MeasurementType;
import com.raltatia.datacollection.measurements.MeasurementRequest;
import com.raltatia.datacollection.measurements.results.ContentValuesSource;
import com.raltatia.datacollection.measurements.results.ResultMeasurement;
import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.ScheduleConstraints;
import com.raltatia.datacollection.schedules.monitors.LocationChangeMonitor;
import com.raltatia.datacollection.schedules.monitors.MonitorsManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens for location changes until one is acquired or a pre-defined number
 * of seconds has passed.
 */
public final class LocationMeasurement extends BaseMeasurement
        implements LocationUpdateListener,
        ResultMeasurement {

    // region fields
    private transient Timer timer;
    private LocationFields state = new LocationFields();
    // endregion

    @Override
    public final void perform(MeasurementRequest request) {

        // getResult must remove this listener from the same provider. Because the factory reads
        // the config each time, that holds only while the config is unchanged.
        getLocationProvider().addListener(this);

        timer = new Timer();
        // Deadline of getTimeout() ms, which is 2000 ms. getResult then runs on the Timer's
        // thread even if no location arrived.
        timer.schedule(new TimerTask() {
            @Override
            public final void run() {
                getResult();
            }
        }, this.getTimeout());
    }

    /**
     * The provider is looked up on every call rather than cached.
     */
    private static LocationProvider getLocationProvider() {
        return LocationProviderFactory.getLocationProvider();
    }

    @Override
    public final MeasurementType getType() {
        return MeasurementType.LOCATION;
    }

    @Override
    public final ContentValuesSource getResult() {
        // getResult can run both from an early location and from the timer. Cancelling stops the
        // timer task if it has not fired yet.
        if (timer != null) {
            timer.cancel();
        }

        getLocationProvider().removeListener(this);

        MonitorsManager.initialise();
        MonitorsManager.refresh();
        LocationChangeMonitor.refresh();
        // Fires the event only when both the location change and the time change are significant.
        // Only then is the new baseline stored.
        if (LocationChangeMonitor.commuteEnabled.get()) {
            TimeFixedLocation currentLocation =
                    LocationProviderFactory.getLocationProvider().getLastLocation();
            if (currentLocation == null) {
                // No location is known yet, so there is nothing to compare.
            } else {
                // Read once, so the value checked and the value stored are the same.
                long currentTimeMillis = System.currentTimeMillis();
                LocationChangeMonitor.LocationSample currentLocationSample = new LocationChangeMonitor.LocationSample(currentLocation);
                if (LocationChangeMonitor.isSignificantLocationChange(currentLocationSample)) {
                    if (LocationChangeMonitor.isSignificantTimeChange(currentTimeMillis)) {
                        LocationChangeMonitor.setLastLocation(currentLocationSample);
                        LocationChangeMonitor.setLastTime(currentTimeMillis);
                        RoutineService.triggerEvent(ScheduleConstraints.SIGNIFICANT_LOCATION_AND_TIME_CHANGE);
                    }
                }
            }
        }

        finish();
        return state;
    }

    @Override
    public final void onLocationUpdate(TimeFixedLocation newLocation, LocationSettings locationSettings) {

        // Only a location under ten minutes old ends the measurement early. Older ones wait for
        // the timer.
        boolean recentLocation = FusedLocationProvider.isRecentLocation(newLocation);
        if (recentLocation) {
            getResult();
        }
    }

    @Override
    public final int getTimeout() {
        // Milliseconds perform waits for a location before finishing anyway.
        return 2000;
    }
}
