/*
 * Holds two readings of the same traffic counters, a base one and a current one, for Wi-Fi and
 * cell, and turns them into database columns. Delta columns are current minus base, total columns
 * are the base readings, and the interval is the difference of the two timestamps. The counter
 * source is picked once at construction by SDK level, and DataUsageMeasurement fills the
 * package-private fields through readUsage. A missing reading on either side makes the matching
 * delta null rather than failing.
 */
package com.raltatia.datacollection.measurements.cellinfo;

import android.content.ContentValues;
import android.os.Build;

import com.raltatia.datacollection.fields.ColumnDef;
import com.raltatia.datacollection.fields.DbUtils;
import com.raltatia.datacollection.measurements.MeasurementTypes;
import com.raltatia.datacollection.measurements.results.ContentValuesProvider;
import com.raltatia.datacollection.measurements.results.ContentValuesSource;
import com.raltatia.datacollection.schedules.ScheduleConstraints;

/**
 * Data usage can be subtracted to find Delta.
 */
public final class DataUsageSnapshot implements ContentValuesSource, ContentValuesProvider {

    /**
     * Set directly by DataUsageMeasurement; each stays null until read, or when the reader returns
     * null.
     */
    Long baseTxBytesWifi;
    Long baseRxBytesWifi;
    Long baseTxBytesCell;
    Long baseRxBytesCell;
    Long currentTxBytesWifi;
    Long currentRxBytesWifi;
    Long currentTxBytesCell;
    Long currentRxBytesCell;

    /** 'elapsedRealtime' since device boot */
    Long baseTime;
    /** 'elapsedRealtime' since device boot */
    Long currentTime;

    // TXTP, RXTP // packets
    Long currentTxDropsWifi;
    /**
     * Current packet and drop readings, taken by the timer task after the delay.
     */
    Long currentTxPacketsWifi;
    Long currentTxDropsCell;
    Long currentTxPacketsCell;
    Long currentRxDropsWifi;
    Long currentRxPacketsWifi;
    Long currentRxDropsCell;
    Long currentRxPacketsCell;

    // TXTP, RXTP // packets
    Long baseTxDropsWifi;
    /**
     * Base packet and drop readings, taken when perform starts.
     */
    Long baseTxPacketsWifi;
    Long baseTxDropsCell;
    Long baseTxPacketsCell;
    Long baseRxDropsWifi;
    Long baseRxPacketsWifi;
    Long baseRxDropsCell;
    Long baseRxPacketsCell;

    /**
     * Chosen once in the constructor, so base and current readings of one snapshot always come
     * from the same reader.
     */
    private final UsageReader reader;

    // enums and constants ----------------------------------------------------

    enum UsageCounter {
        /**
         * Selects which counter readUsage returns for a given network type and direction.
         */
        BYTES, PACKETS, DROPPED,
    }

    enum Direction {
        TX, RX
    }

    /**
     * Network types are plain int constants, matching the int parameter of readUsage and
     * UsageReader.
     */
    static final class NetworkType {
        public static final int CELL = 1;
        public static final int WIFI = 2;

        private static final int[] types = new int[] {CELL, WIFI};

        public static int[] values() {
            // Returns a copy so a caller altering the array cannot change the shared constants
            // list.
            return types.clone();
        }

        protected NetworkType() {}
    }

    public DataUsageSnapshot() {
        // On API level 24 (N) and later TrafficStatsReader is used; older levels use
        // QtaguidUsageReader.
        this.reader = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? new TrafficStatsReader()
                : new QtaguidUsageReader();
    }

    // data reduction ---------------------------------------------------------

    final Long readUsage(final int networkType, final Direction dir, final UsageCounter counter) {
        // The result may be null; the subtract helper and the column writers pass nulls through.
        return reader.readUsage(networkType, dir, counter);
    }

    @Override
    public final ContentValues toContentValues(ContentValues cv) {
        // Writes every DataUsageField column under its plain name, in the enum's declaration
        // order.
        for (ColumnDef columnDef : DataUsageField.values()) {
            DbUtils.putValue(cv, columnDef.getName(), getValue(columnDef));
        }
        return cv;
    }

    @Override
    public final ContentValues toContentValues(ContentValues cv, MeasurementTypes.ColumnSuffix suffix) {
        for (ColumnDef columnDef : DataUsageField.values()) {
            // Same columns as above, each name with the given suffix appended.
            DbUtils.putValue(cv, columnDef.getName() + suffix.suffix, getValue(columnDef));
        }
        return cv;
    }

    @Override
    public final ScheduleConstraints getScheduleConstraints() {
        // No scheduling constraints apply to this result.
        return ScheduleConstraints.EMPTY;
    }

    // internal ---------------------------------------------------------------

    private Object getValue(ColumnDef columnDef) {
        // The cast throws ClassCastException for any ColumnDef that is not a DataUsageField; the
        // callers above only pass DataUsageField values.
        switch ((DataUsageField) columnDef) {

            case DT_DELTA_TX_BYTES_WIFI:
                return subtract(currentTxBytesWifi, baseTxBytesWifi);
            case DT_DELTA_RX_BYTES_WIFI:
                return subtract(currentRxBytesWifi, baseRxBytesWifi);
            case DT_DELTA_TX_BYTES_CELL:
                return subtract(currentTxBytesCell, baseTxBytesCell);
            case DT_DELTA_RX_BYTES_CELL:
                return subtract(currentRxBytesCell, baseRxBytesCell);
            // Total columns report the base readings, the counter values when perform started, not
            // the current ones.
            case DT_TOT_TX_BYTES_WIFI:
                return baseTxBytesWifi;
            case DT_TOT_RX_BYTES_WIFI:
                return baseRxBytesWifi;
            case DT_TOT_TX_BYTES_CELL:
                return baseTxBytesCell;
            case DT_TOT_RX_BYTES_CELL:
                return baseRxBytesCell;
            case DT_DELTA_INTERVAL:
                // Milliseconds between the two elapsedRealtime stamps; null until the timer task
                // has run.
                return subtract(currentTime, baseTime);

            // TXTP, RXTP // packets
            case DT_DELTA_TX_DROPS_WIFI:
                return subtract(currentTxDropsWifi, baseTxDropsWifi);
            case DT_DELTA_TX_PACKETS_WIFI:
                return subtract(currentTxPacketsWifi, baseTxPacketsWifi);
            case DT_DELTA_TX_DROPS_CELL:
                return subtract(currentTxDropsCell, baseTxDropsCell);
            case DT_DELTA_TX_PACKETS_CELL:
                return subtract(currentTxPacketsCell, baseTxPacketsCell);
            case DT_DELTA_RX_DROPS_WIFI:
                return subtract(currentRxDropsWifi, baseRxDropsWifi);
            case DT_DELTA_RX_PACKETS_WIFI:
                return subtract(currentRxPacketsWifi, baseRxPacketsWifi);
            case DT_DELTA_RX_DROPS_CELL:
                return subtract(currentRxDropsCell, baseRxDropsCell);
            case DT_DELTA_RX_PACKETS_CELL:
                return subtract(currentRxPacketsCell, baseRxPacketsCell);
            case DT_TOT_TX_DROPS_WIFI:
                return baseTxDropsWifi;
            case DT_TOT_TX_PACKETS_WIFI:
                return baseTxPacketsWifi;
            case DT_TOT_TX_DROPS_CELL:
                return baseTxDropsCell;
            case DT_TOT_TX_PACKETS_CELL:
                return baseTxPacketsCell;
            case DT_TOT_RX_DROPS_WIFI:
                return baseRxDropsWifi;
            case DT_TOT_RX_PACKETS_WIFI:
                return baseRxPacketsWifi;
            case DT_TOT_RX_DROPS_CELL:
                return baseRxDropsCell;
            case DT_TOT_RX_PACKETS_CELL:
                return baseRxPacketsCell;
        }
        // Reached only for a field with no case above.
        return null;
    }

    /**
     * Returns null if either side is null; otherwise it is plain subtraction, e.g. 1,250,000 minus
     * 1,000,000 gives 250,000, and a current value below base gives a negative result.
     */
    private static Long subtract(Long l1, Long l2) {
        if (l1 == null || l2 == null) {
            return null;
        }
        return l1 - l2;
    }

    /**
     * Column definitions; their declaration order is the order in which columns are written.
     */
    public enum DataUsageField implements ColumnDef {
        DT_DELTA_TX_BYTES_WIFI(Long.class),
        DT_DELTA_RX_BYTES_WIFI(Long.class),
        DT_DELTA_TX_BYTES_CELL(Long.class),
        DT_DELTA_RX_BYTES_CELL(Long.class),
        DT_TOT_TX_BYTES_WIFI(Long.class),
        DT_TOT_RX_BYTES_WIFI(Long.class),
        DT_TOT_TX_BYTES_CELL(Long.class),
        DT_TOT_RX_BYTES_CELL(Long.class),
        DT_DELTA_INTERVAL(Integer.class),
        // TXTP, RXTP // packets
        DT_DELTA_TX_DROPS_WIFI(Long.class),
        DT_DELTA_TX_PACKETS_WIFI(Long.class),
        DT_DELTA_TX_DROPS_CELL(Long.class),
        DT_DELTA_TX_PACKETS_CELL(Long.class),
        DT_DELTA_RX_DROPS_WIFI(Long.class),
        DT_DELTA_RX_PACKETS_WIFI(Long.class),
        DT_DELTA_RX_DROPS_CELL(Long.class),
        DT_DELTA_RX_PACKETS_CELL(Long.class),
        // TXTP, RXTP // packets
        DT_TOT_TX_DROPS_WIFI(Long.class),
        DT_TOT_TX_PACKETS_WIFI(Long.class),
        DT_TOT_TX_DROPS_CELL(Long.class),
        DT_TOT_TX_PACKETS_CELL(Long.class),
        DT_TOT_RX_DROPS_WIFI(Long.class),
        DT_TOT_RX_PACKETS_WIFI(Long.class),
        DT_TOT_RX_DROPS_CELL(Long.class),
        DT_TOT_RX_PACKETS_CELL(Long.class);

        final int typeCode;
        final Class valueClass;

        @Override
        public final String getName() {
            return name();
        }

        @Override
        public final Class getTargetClass() {
            return valueClass;
        }

        @Override
        public final int getCode() {
            return typeCode;
        }

        DataUsageField(final Class c) {
            this.valueClass = c;
            // Every column reports the same code, 3010000, from getCode.
            this.typeCode = 3010000;
        }
    }

}
