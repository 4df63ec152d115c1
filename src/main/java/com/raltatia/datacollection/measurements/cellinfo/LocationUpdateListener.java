/*
 * Receives each delivered fix together with the provider's current location settings state.
 */
package com.raltatia.datacollection.measurements.cellinfo;

public interface LocationUpdateListener {
    void onLocationUpdate(TimeFixedLocation location, LocationSettings locationSettings);
}
