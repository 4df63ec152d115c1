package com.raltatia.datacollection.schedules.monitors;

import android.location.Location;

import com.raltatia.datacollection.fields.Prefs;
import com.raltatia.datacollection.measurements.cellinfo.TimeFixedLocation;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Commute monitoring: while collection runs, a move of more than a kilometre, at least a quarter
 * of an hour after the last one, is worth a collection round of its own.
 */
public final class LocationChangeMonitor {
    static final float SIGNIFICANT_DISTANCE_METERS = 1000f;
    /**
     * 15 minutes, which is 900,000 ms.
     */
    static final long SIGNIFICANT_TIME_MILLIS = 15L * 60 * 1000;

    public static final AtomicBoolean commuteEnabled = new AtomicBoolean(false);

    private static volatile LocationSample lastLocation;
    /**
     * Stays 0 until setLastTime is called, so the first time check passes for any current clock
     * time.
     */
    private static volatile long lastTime;

    private LocationChangeMonitor() {
    }

    /** Commute monitoring follows whether collection runs. */
    public static void refresh() {
        commuteEnabled.set(Prefs.getRunSpeed() > 0);
    }

    /** The first sample, and any more than a kilometre from the last stored one, is significant. */
    public static boolean isSignificantLocationChange(LocationSample sample) {
        LocationSample last = lastLocation;
        // The test is strictly greater, so a move of exactly 1000 m does not count.
        return last == null || last.distanceTo(sample) > SIGNIFICANT_DISTANCE_METERS;
    }

    public static boolean isSignificantTimeChange(long timeMillis) {
        // This is at least, so exactly 900,000 ms counts. Nothing here updates the stored time;
        // callers must call setLastTime.
        return timeMillis - lastTime >= SIGNIFICANT_TIME_MILLIS;
    }

    public static void setLastLocation(LocationSample sample) {
        lastLocation = sample;
    }

    public static void setLastTime(long timeMillis) {
        lastTime = timeMillis;
    }

    public static final class LocationSample {
        final double latitude;
        final double longitude;

        public LocationSample(TimeFixedLocation location) {
            latitude = location.latitude;
            longitude = location.longitude;
        }

        float distanceTo(LocationSample other) {
            float[] result = new float[1];
            // distanceBetween writes the distance in metres to result[0].
            Location.distanceBetween(latitude, longitude, other.latitude, other.longitude, result);
            return result[0];
        }
    }
}
