/*
 * Chooses the location provider from the configuration flag; both branches return a singleton, so
 * repeated calls with the same setting get the same object.
 */
package com.raltatia.datacollection.measurements.cellinfo;

import com.raltatia.datacollection.configurations.ConfigManager;

public final class LocationProviderFactory {
    public static LocationProvider getLocationProvider() {
        ConfigManager configManager = ConfigManager.getInstance();
        if (configManager.config.useFusedLocationProvider()) {
            return FusedLocationProvider.InstanceHolder.INSTANCE;
        } else {
            return PlayServicesLocationProvider.getInstance();
        }
    }
}
