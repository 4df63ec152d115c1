/*
 * Maps the current location provider's last fix to a schedule constraint each time it is asked,
 * storing no column values of its own.
 */
package com.raltatia.datacollection.measurements.cellinfo;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.results.ContentValuesSource;
import com.raltatia.datacollection.schedules.ScheduleConstraints;

public final class RecentLocationStatus implements ContentValuesSource {

    public RecentLocationStatus() {

    }

    @Override
    public final ScheduleConstraints getScheduleConstraints() {
        LocationProvider locationProvider = LocationProviderFactory.getLocationProvider();
        // With the fused provider this call can block for up to two seconds while it refreshes the
        // fix.
        TimeFixedLocation lastLocation = locationProvider.getLastLocation();

        // The ten-minute test from FusedLocationProvider is applied whichever provider the factory
        // returned, so a fix exactly 600000 ms old counts as lacking.
        if (FusedLocationProvider.isRecentLocation(lastLocation)) {
            return ScheduleConstraints.HAS_RECENT_LOCATION;
        } else {
            return ScheduleConstraints.LACKS_RECENT_LOCATION;
        }
    }

    @Override
    public final ContentValues toContentValues(ContentValues values) {
        // Adds nothing and returns the given values unchanged.
        return values;
    }
}
