package com.raltatia.datacollection.measurements.cellinfo;

/**
 * Decides whether a fix is fresh enough to use.
 */
final class LocationFreshness {
    // A location counts as recent when it is younger than ten minutes.
    static boolean isRecent(TimeFixedLocation newLocation) {
        // A null location is never recent; 600000 ms is ten minutes, and exactly ten minutes old
        // counts as stale.
        return newLocation != null && newLocation.getAgeMillis() < 600000;
    }
}
