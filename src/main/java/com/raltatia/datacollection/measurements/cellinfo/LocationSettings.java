package com.raltatia.datacollection.measurements.cellinfo;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds two flags in atomic booleans so setters and readers on different threads see the latest
 * value; both start false.
 */
public final class LocationSettings {
    AtomicBoolean locationEnabled = new AtomicBoolean(false);
    AtomicBoolean balancePowerEnabled = new AtomicBoolean(false);

    final void setLocationEnabled(boolean z) {
        this.locationEnabled.set(z);
    }

    final void setBalancePowerEnabled(boolean z) {
        this.balancePowerEnabled.set(z);
    }

    @Override
    public final String toString() {
        // The AtomicBoolean values print as "true" or "false".
        return "LocationSettings{mBalancePowerEnabled=" + this.balancePowerEnabled + ", mLocationEnabled=" + this.locationEnabled + '}';
    }
}
