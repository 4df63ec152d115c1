package com.raltatia.datacollection.configurations;

/**
 * How often and how long the location providers ask for fixes.
 */
public interface LocationConfig {
    /**
     * SdkConfig returns 0 for each of these when the config lacks it.
     */
    long getIntervalMillis();

    long getFastestIntervalMillis();

    long getExpirationMillis();

    int getNumUpdates();
}
