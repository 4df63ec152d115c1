/*
 * Contract shared by both location sources: listener registration, whether location is enabled,
 * and the latest known fix.
 */
package com.raltatia.datacollection.measurements.cellinfo;

public interface LocationProvider {
    void addListener(LocationUpdateListener locationListener);

    void removeListener(LocationUpdateListener locationListener);

    boolean isActive();

    TimeFixedLocation getLastLocation();
}
