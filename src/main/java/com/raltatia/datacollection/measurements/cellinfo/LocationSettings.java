package com.raltatia.datacollection.measurements.cellinfo;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds two flags in atomic booleans so setters and readers on different threads see the latest
 * value; both start false.
 */
public final class LocationSettings {
    AtomicBoolean locationEnabled = new AtomicBoolean(false);
    AtomicBoolean balancePowerEnabled = new AtomicBoolean(false);

    final void setLocationEnabled(boolean enabled) {
        this.locationEnabled.set(enabled);
    }

    final void setBalancePowerEnabled(boolean enabled) {
        this.balancePowerEnabled.set(enabled);
    }

    @Override
    public final String toString() {
        // The AtomicBoolean values print as "true" or "false".
        return "LocationSettings{mBalancePowerEnabled=" + this.balancePowerEnabled + ", mLocationEnabled=" + this.locationEnabled + '}';
    }
}
