/*
 * Reads device-wide traffic counters from the platform TrafficStats API for one network type,
 * direction and counter kind. Cell figures come straight from the mobile counters. WIFI figures
 * are the device totals minus the mobile ones, so all non-mobile traffic is counted under WIFI.
 * Any combination without a branch returns null instead of a number.
 */
package com.raltatia.datacollection.measurements.cellinfo;

import android.net.TrafficStats;

final class TrafficStatsReader implements UsageReader {
    @Override
    public final Long readUsage(int networkType, DataUsageSnapshot.Direction direction, DataUsageSnapshot.UsageCounter usageType) {
        // The int network type picks the outer branch, then direction, then counter kind. Each
        // level ends in a default that returns null, and every inner switch returns on all paths,
        // so a TX case never falls through into the RX case below it.
        switch (networkType) {
            case DataUsageSnapshot.NetworkType.CELL:
                switch (direction) {
                    case TX:
                        switch (usageType) {
                            case BYTES:
                                // TrafficStats gives a primitive long, which is boxed into the
                                // Long result; the null returns are the only non-numeric results.
                                return TrafficStats.getMobileTxBytes();

                            case PACKETS:
                                return TrafficStats.getMobileTxPackets();

                            default:
                                return null;
                        }


                    case RX:
                        switch (usageType) {
                            case BYTES:
                                return TrafficStats.getMobileRxBytes();

                            case PACKETS:
                                return TrafficStats.getMobileRxPackets();

                            default:
                                return null;
                        }

                    default:
                        return null;
                }

            case DataUsageSnapshot.NetworkType.WIFI:
                switch (direction) {
                    case TX:
                        switch (usageType) {
                            case BYTES:
                                // Example: 500 bytes sent in total and 200 sent over mobile give
                                // 300 for WIFI. The same subtraction is used for the other three
                                // WIFI counters.
                                return TrafficStats.getTotalTxBytes()
                                        - TrafficStats.getMobileTxBytes();

                            case PACKETS:
                                return TrafficStats.getTotalTxPackets()
                                        - TrafficStats.getMobileTxPackets();

                            default:
                                return null;
                        }


                    case RX:
                        switch (usageType) {
                            case BYTES:
                                return TrafficStats.getTotalRxBytes()
                                        - TrafficStats.getMobileRxBytes();

                            case PACKETS:
                                return TrafficStats.getTotalRxPackets()
                                        - TrafficStats.getMobileRxPackets();

                            default:
                                return null;
                        }

                    default:
                        return null;
                }
            default:
                return null;
        }
    }
}
