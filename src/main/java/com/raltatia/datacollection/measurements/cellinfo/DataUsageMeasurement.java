/*
 * Measures traffic over an interval. perform reads base byte, packet and drop counters for Wi-Fi
 * and cell, plus a boot-relative timestamp, into a new DataUsageSnapshot. A one-shot Timer task
 * then reads the same counters into that snapshot's current fields after delayMillis. getResult
 * calls finish and returns the latest snapshot, whose delta columns DataUsageSnapshot computes;
 * any delta whose current reading has not yet been taken comes out null.
 */
package com.raltatia.datacollection.measurements.cellinfo;

import android.os.SystemClock;

import com.raltatia.datacollection.measurements.BaseMeasurement;
import com.raltatia.datacollection.measurements.MeasurementRequest;
import com.raltatia.datacollection.measurements.MeasurementTypes;
import com.raltatia.datacollection.measurements.results.ContentValuesSource;
import com.raltatia.datacollection.measurements.results.ResultMeasurement;

import java.util.Timer;
import java.util.TimerTask;

public final class DataUsageMeasurement extends BaseMeasurement implements ResultMeasurement {
    /**
     * Latest snapshot; each perform replaces it while an earlier run's timer task keeps writing to
     * its own captured snapshot.
     */
    private DataUsageSnapshot snapshot;

    /**
     * Zero when the no-argument constructor is used, so the timer task is scheduled to run
     * immediately.
     */
    private int delayMillis;

    public DataUsageMeasurement() {}

    public DataUsageMeasurement(int delayMillis) {
        this.delayMillis = delayMillis;
    }

    @Override
    public final void perform(MeasurementRequest input) {
        // The timer task fills this run's snapshot, even if collect is called again before it runs.
        final DataUsageSnapshot snapshot = this.snapshot = new DataUsageSnapshot();

        snapshot.baseTxBytesWifi  = snapshot.readUsage(DataUsageSnapshot.NetworkType.WIFI, DataUsageSnapshot.Direction.TX, DataUsageSnapshot.UsageCounter.BYTES);
        snapshot.baseRxBytesWifi  = snapshot.readUsage(DataUsageSnapshot.NetworkType.WIFI, DataUsageSnapshot.Direction.RX, DataUsageSnapshot.UsageCounter.BYTES);
        snapshot.baseTxBytesCell  = snapshot.readUsage(DataUsageSnapshot.NetworkType.CELL, DataUsageSnapshot.Direction.TX, DataUsageSnapshot.UsageCounter.BYTES);
        snapshot.baseRxBytesCell  = snapshot.readUsage(DataUsageSnapshot.NetworkType.CELL, DataUsageSnapshot.Direction.RX, DataUsageSnapshot.UsageCounter.BYTES);
        // elapsedRealtime counts milliseconds since boot and does not jump with wall-clock
        // changes, so currentTime minus baseTime is a steady interval length.
        snapshot.baseTime         = SystemClock.elapsedRealtime();

        // TXTP, RXTP // packets
        snapshot.baseTxDropsWifi   = snapshot.readUsage(DataUsageSnapshot.NetworkType.WIFI, DataUsageSnapshot.Direction.TX, DataUsageSnapshot.UsageCounter.DROPPED);
        // Packet and drop base reads follow the timestamp, in the same order the timer task uses,
        // so each base and current pair spans a comparable stretch of time.
        snapshot.baseTxPacketsWifi = snapshot.readUsage(DataUsageSnapshot.NetworkType.WIFI, DataUsageSnapshot.Direction.TX, DataUsageSnapshot.UsageCounter.PACKETS);
        snapshot.baseTxDropsCell   = snapshot.readUsage(DataUsageSnapshot.NetworkType.CELL, DataUsageSnapshot.Direction.TX, DataUsageSnapshot.UsageCounter.DROPPED);
        snapshot.baseTxPacketsCell = snapshot.readUsage(DataUsageSnapshot.NetworkType.CELL, DataUsageSnapshot.Direction.TX, DataUsageSnapshot.UsageCounter.PACKETS);
        snapshot.baseRxDropsWifi   = snapshot.readUsage(DataUsageSnapshot.NetworkType.WIFI, DataUsageSnapshot.Direction.RX, DataUsageSnapshot.UsageCounter.DROPPED);
        snapshot.baseRxPacketsWifi = snapshot.readUsage(DataUsageSnapshot.NetworkType.WIFI, DataUsageSnapshot.Direction.RX, DataUsageSnapshot.UsageCounter.PACKETS);
        snapshot.baseRxDropsCell   = snapshot.readUsage(DataUsageSnapshot.NetworkType.CELL, DataUsageSnapshot.Direction.RX, DataUsageSnapshot.UsageCounter.DROPPED);
        snapshot.baseRxPacketsCell = snapshot.readUsage(DataUsageSnapshot.NetworkType.CELL, DataUsageSnapshot.Direction.RX, DataUsageSnapshot.UsageCounter.PACKETS);

        // A new Timer, and so a new background thread, is created on every perform; the task
        // cancels it after its single run.
        final Timer timer = new Timer();
        // Timer.schedule throws IllegalArgumentException for a negative delay, so delayMillis must
        // be zero or more.
        timer.schedule(new TimerTask() {
            @Override
            public final void run() {
                // Each current read mirrors a base read in the same order; for example a Wi-Fi
                // transmit count of 1,000,000 at base and 1,250,000 here yields a delta of 250,000
                // bytes.
                snapshot.currentTxBytesWifi  = snapshot.readUsage(DataUsageSnapshot.NetworkType.WIFI, DataUsageSnapshot.Direction.TX, DataUsageSnapshot.UsageCounter.BYTES);
                snapshot.currentRxBytesWifi  = snapshot.readUsage(DataUsageSnapshot.NetworkType.WIFI, DataUsageSnapshot.Direction.RX, DataUsageSnapshot.UsageCounter.BYTES);
                snapshot.currentTxBytesCell  = snapshot.readUsage(DataUsageSnapshot.NetworkType.CELL, DataUsageSnapshot.Direction.TX, DataUsageSnapshot.UsageCounter.BYTES);
                snapshot.currentRxBytesCell  = snapshot.readUsage(DataUsageSnapshot.NetworkType.CELL, DataUsageSnapshot.Direction.RX, DataUsageSnapshot.UsageCounter.BYTES);
                snapshot.currentTime         = SystemClock.elapsedRealtime();

                // TXTP, RXTP // packets
                snapshot.currentTxDropsWifi   = snapshot.readUsage(DataUsageSnapshot.NetworkType.WIFI, DataUsageSnapshot.Direction.TX, DataUsageSnapshot.UsageCounter.DROPPED);
                snapshot.currentTxPacketsWifi = snapshot.readUsage(DataUsageSnapshot.NetworkType.WIFI, DataUsageSnapshot.Direction.TX, DataUsageSnapshot.UsageCounter.PACKETS);
                snapshot.currentTxDropsCell   = snapshot.readUsage(DataUsageSnapshot.NetworkType.CELL, DataUsageSnapshot.Direction.TX, DataUsageSnapshot.UsageCounter.DROPPED);
                snapshot.currentTxPacketsCell = snapshot.readUsage(DataUsageSnapshot.NetworkType.CELL, DataUsageSnapshot.Direction.TX, DataUsageSnapshot.UsageCounter.PACKETS);
                snapshot.currentRxDropsWifi   = snapshot.readUsage(DataUsageSnapshot.NetworkType.WIFI, DataUsageSnapshot.Direction.RX, DataUsageSnapshot.UsageCounter.DROPPED);
                snapshot.currentRxPacketsWifi = snapshot.readUsage(DataUsageSnapshot.NetworkType.WIFI, DataUsageSnapshot.Direction.RX, DataUsageSnapshot.UsageCounter.PACKETS);
                snapshot.currentRxDropsCell   = snapshot.readUsage(DataUsageSnapshot.NetworkType.CELL, DataUsageSnapshot.Direction.RX, DataUsageSnapshot.UsageCounter.DROPPED);
                snapshot.currentRxPacketsCell = snapshot.readUsage(DataUsageSnapshot.NetworkType.CELL, DataUsageSnapshot.Direction.RX, DataUsageSnapshot.UsageCounter.PACKETS);
                // Cancelling ends the Timer's thread once the single run is done; without it that
                // non-daemon thread would stay alive.
                timer.cancel();
            }
        }, delayMillis);
    }

    @Override
    public final ContentValuesSource getResult() {
        // If the timer task has not run yet, the returned snapshot still has null current fields.
        this.finish();
        return snapshot;
    }

    @Override
    public final MeasurementTypes.MeasurementType getType() {
        return MeasurementTypes.MeasurementType.DATA_USAGE;
    }

    @Override
    public final int getTimeout() {
        // Example: a delay of 5000 ms gives a timeout of 5100.
        return delayMillis + 100;
    }
}
