package com.raltatia.datacollection.measurements.cellinfo;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.net.TrafficStats;
import android.os.Build.VERSION;
import android.util.SparseArray;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.fields.ColumnDef;
import com.raltatia.datacollection.fields.DbUtils;
import com.raltatia.datacollection.measurements.MeasurementTypes.ColumnSuffix;
import com.raltatia.datacollection.measurements.results.ContentValuesProvider;
import com.raltatia.datacollection.measurements.results.ContentValuesSource;
import com.raltatia.datacollection.schedules.ScheduleConstraints;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds per-app traffic counters from two points in time and turns them into totals and deltas;
 * counter maps are keyed by field name.
 */
public final class AppTrafficMeasurement implements ContentValuesSource, ContentValuesProvider {
    Map<String, Long> currentCounters;
    Long endTime;
    String packageName;
    Map<String, Long> previousCounters;
    SparseArray<Map<String, Long>> previousUidCounters;
    Long startTime;
    int uid;
    SparseArray<Map<String, Long>> currentUidCounters;

    /**
     * All columns share one schema version, so they are added together.
     */
    public enum AppTrafficField implements ColumnDef {
        DT_APP_0_PACKAGE(String.class),
        DT_APP_0_TOT_RX_BYTES(Long.class),
        DT_APP_0_TOT_RX_PACKETS(Long.class),
        DT_APP_0_TOT_TX_BYTES(Long.class),
        DT_APP_0_TOT_TX_PACKETS(Long.class),
        DT_APP_0_DELTA_INTERVAL(Long.class),
        DT_APP_0_DELTA_RX_BYTES(Long.class),
        DT_APP_0_DELTA_RX_PACKETS(Long.class),
        DT_APP_0_DELTA_TX_BYTES(Long.class),
        DT_APP_0_DELTA_TX_PACKETS(Long.class);

        final Class valueType;
        final int version = 3021000;

        @Override
        public final Class getTargetClass() {
            return this.valueType;
        }

        @Override
        public final String getName() {
            return name();
        }

        @Override
        public final int getCode() {
            return this.version;
        }

        private AppTrafficField(Class cls) {
            this.valueType = cls;
        }
    }

    // Returns the uid whose total byte count grew the most between the two snapshots, or -1.
    final int getTopAppUid() {
        int topUid = -1;
        if (this.previousUidCounters == null || this.currentUidCounters == null) {
            return -1;
        }
        // Starting at -1 lets a uid with zero growth still be chosen.
        long maxGrowth = -1;
        for (int index = 0; index < this.currentUidCounters.size(); index++) {
            int uid = this.currentUidCounters.keyAt(index);
            Map current = (Map) this.currentUidCounters.get(uid);
            Map previous = (Map) this.previousUidCounters.get(uid, null);
            if (!(previous == null || current == null)) {
                // Summing as BigInteger avoids overflow when adding the rx and tx totals; the
                // difference is then narrowed back to long.
                long growth = sumTotalBytes(current).subtract(sumTotalBytes(previous)).longValue();
                if (growth > maxGrowth) {
                    maxGrowth = growth;
                    topUid = uid;
                }
            }
        }
        return topUid;
    }

    /**
     * Throws a NullPointerException if the map lacks either byte key.
     */
    private static BigInteger sumTotalBytes(Map<String, Long> map) {
        return BigInteger.valueOf(((Long) map.get(AppTrafficField.DT_APP_0_TOT_RX_BYTES.name())).longValue()).add(BigInteger.valueOf(((Long) map.get(AppTrafficField.DT_APP_0_TOT_TX_BYTES.name())).longValue()));
    }

    /**
     * Packet counters are only added from API 12, so maps from older versions have no packet keys.
     */
    static Map<String, Long> getTrafficCounters(int uid) {
        Map<String, Long> hashMap = new HashMap();
        hashMap.put(AppTrafficField.DT_APP_0_TOT_RX_BYTES.name(), Long.valueOf(TrafficStats.getUidRxBytes(uid)));
        hashMap.put(AppTrafficField.DT_APP_0_TOT_TX_BYTES.name(), Long.valueOf(TrafficStats.getUidTxBytes(uid)));
        if (VERSION.SDK_INT >= 12) {
            hashMap.put(AppTrafficField.DT_APP_0_TOT_RX_PACKETS.name(), Long.valueOf(TrafficStats.getUidRxPackets(uid)));
            hashMap.put(AppTrafficField.DT_APP_0_TOT_TX_PACKETS.name(), Long.valueOf(TrafficStats.getUidTxPackets(uid)));
        }
        return hashMap;
    }

    @Override
    public final ContentValues toContentValues(ContentValues contentValues) {
        for (ColumnDef columnDef : AppTrafficField.values()) {
            DbUtils.putValue(contentValues, columnDef.getName(), getValue(columnDef));
        }
        return contentValues;
    }

    @Override
    public final ContentValues toContentValues(ContentValues contentValues, ColumnSuffix columnSuffix) {
        for (ColumnDef columnDef : AppTrafficField.values()) {
            DbUtils.putValue(contentValues, columnDef.getName() + columnSuffix.suffix, getValue(columnDef));
        }
        return contentValues;
    }

    @Override
    public final ScheduleConstraints getScheduleConstraints() {
        return ScheduleConstraints.EMPTY;
    }

    private Object getValue(ColumnDef columnDef) {
        // 12 is the minimum API for packet fields; 21 is the maximum API for which totals and
        // deltas are reported.
        Integer valueOf = Integer.valueOf(12);
        switch ((AppTrafficField) columnDef) {
            case DT_APP_0_PACKAGE:
                // The package name and the interval are reported only up to API 23.
                if (VERSION.SDK_INT <= 23) {
                    return this.packageName;
                }
                return null;
            case DT_APP_0_TOT_RX_BYTES:
                return getTotal(AppTrafficField.DT_APP_0_TOT_RX_BYTES, null, Integer.valueOf(21));
            case DT_APP_0_TOT_RX_PACKETS:
                return getTotal(AppTrafficField.DT_APP_0_TOT_RX_PACKETS, valueOf, Integer.valueOf(21));
            case DT_APP_0_TOT_TX_BYTES:
                return getTotal(AppTrafficField.DT_APP_0_TOT_TX_BYTES, null, Integer.valueOf(21));
            case DT_APP_0_TOT_TX_PACKETS:
                return getTotal(AppTrafficField.DT_APP_0_TOT_TX_PACKETS, valueOf, Integer.valueOf(21));
            case DT_APP_0_DELTA_INTERVAL:
                if (VERSION.SDK_INT > 23) {
                    return null;
                }
                if (this.endTime == null) {
                    return null;
                }
                // Assumes startTime is set whenever endTime is; otherwise this throws.
                return Long.valueOf(this.endTime.longValue() - this.startTime.longValue());
            case DT_APP_0_DELTA_RX_BYTES:
                return getDelta(AppTrafficField.DT_APP_0_TOT_RX_BYTES, null, Integer.valueOf(21));
            case DT_APP_0_DELTA_RX_PACKETS:
                return getDelta(AppTrafficField.DT_APP_0_TOT_RX_PACKETS, valueOf, Integer.valueOf(21));
            case DT_APP_0_DELTA_TX_BYTES:
                return getDelta(AppTrafficField.DT_APP_0_TOT_TX_BYTES, null, Integer.valueOf(21));
            case DT_APP_0_DELTA_TX_PACKETS:
                return getDelta(AppTrafficField.DT_APP_0_TOT_TX_PACKETS, valueOf, Integer.valueOf(21));
            default:
                return null;
        }
    }

    /**
     * Returns null when the API version is below num, above num2, or when either snapshot is
     * missing; otherwise current minus previous, e.g. 5000 minus 3000 gives 2000.
     */
    private Long getDelta(AppTrafficField appTrafficField, Integer num, Integer num2) {
        if (num != null && VERSION.SDK_INT < num.intValue()) {
            return null;
        }
        if (num2 != null && VERSION.SDK_INT > num2.intValue()) {
            return null;
        }
        if (this.previousCounters == null || this.currentCounters == null) {
            return null;
        }
        // A missing key in either map causes a NullPointerException when the value is unboxed.
        return Long.valueOf(((Long) this.currentCounters.get(appTrafficField.name())).longValue() - ((Long) this.previousCounters.get(appTrafficField.name())).longValue());
    }

    /**
     * Same version bounds as getDelta, but it needs only the current snapshot.
     */
    private Long getTotal(AppTrafficField appTrafficField, Integer num, Integer num2) {
        if (num != null && VERSION.SDK_INT < num.intValue()) {
            return null;
        }
        if (num2 != null && VERSION.SDK_INT > num2.intValue()) {
            return null;
        }
        if (this.currentCounters == null) {
            return null;
        }
        return (Long) this.currentCounters.get(appTrafficField.name());
    }

    /**
     * Never returns null from this method itself when the service is missing; the result from
     * ActivityManager is passed on as it is.
     */
    static List<ActivityManager.RunningAppProcessInfo> getRunningApps() {
        ActivityManager activityManager = (ActivityManager) AppContext.context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            return activityManager.getRunningAppProcesses();
        }
        return new ArrayList();
    }
}
