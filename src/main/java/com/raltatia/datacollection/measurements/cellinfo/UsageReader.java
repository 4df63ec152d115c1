/*
 * Reads one traffic counter for a network type, direction and counter kind.
 */
package com.raltatia.datacollection.measurements.cellinfo;

interface UsageReader {
    Long readUsage(int networkType, DataUsageSnapshot.Direction dir, DataUsageSnapshot.UsageCounter counter);
}
