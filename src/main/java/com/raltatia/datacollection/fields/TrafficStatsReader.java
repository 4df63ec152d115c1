package com.raltatia.datacollection.fields;

import android.net.TrafficStats;
import android.os.Process;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Least common denominator for reading the
 * snapshot of this app's traffic.
 */
public final class TrafficStatsReader {
    private final int uid;
    /**
     * This stays null until isTrafficSupported runs for the first time.
     */
    private AtomicBoolean trafficSupported;

    public TrafficStatsReader() {
        this.uid = Process.myUid();
    }

    /**
     * Gets the latest cumulative value of download and upload bytes of this app's uid
     *
     * @return a pair containing the download bytes at the first
     * position and the upload bytes at the second position
     */
    public final LongPair getSnapshot() {
        // These are cumulative counters, so subtract an earlier snapshot with Util.diff to get
        // traffic over an interval.
        long uidRxBytes = TrafficStats.getUidRxBytes(uid);
        long uidTxBytes = TrafficStats.getUidTxBytes(uid);
        return new LongPair(uidRxBytes, uidTxBytes);
    }


    /**
     * Check if this feature is supported by the device
     *
     * @return true when we've been able to get sample data
     * from the received and transmitted traffic.
     */
    public final boolean isTrafficSupported() {

        // Only the first call probes the counters. Its result is cached and later calls return it
        // unchanged.
        if (this.trafficSupported == null) {
            long rx = TrafficStats.getUidRxBytes(uid);
            long tx = TrafficStats.getUidTxBytes(uid);
            trafficSupported = new AtomicBoolean(rx != TrafficStats.UNSUPPORTED && tx != TrafficStats.UNSUPPORTED);
        }

        return trafficSupported.get();
    }
}
