package com.raltatia.datacollection.measurements.cellinfo;

import android.content.ContentValues;
import android.content.Context;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.fields.ColumnDef;
import com.raltatia.datacollection.fields.DbUtils;
import com.raltatia.datacollection.measurements.BaseMeasurement;
import com.raltatia.datacollection.measurements.MeasurementRequest;
import com.raltatia.datacollection.measurements.MeasurementTypes;
import com.raltatia.datacollection.measurements.dependencies.Dependency;
import com.raltatia.datacollection.measurements.monitors.ServiceStateMonitor;
import com.raltatia.datacollection.measurements.results.ContentValuesProvider;
import com.raltatia.datacollection.measurements.results.ContentValuesSource;
import com.raltatia.datacollection.measurements.results.MeasurementGroup;
import com.raltatia.datacollection.measurements.results.ResultMeasurement;
import com.raltatia.datacollection.measurements.results.TelephonyMeasurement;
import com.raltatia.datacollection.schedules.ScheduleConstraints;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The latest service state of each SIM (ServiceState.getState()), as ServiceStateMonitor reports it.
 */
public final class SignalStateMeasurement extends BaseMeasurement
        implements ResultMeasurement, TelephonyMeasurement, MeasurementGroup {
    /**
     * One entry per TelephonyManager, written by the monitor callback and read here. Entries are
     * only replaced in this class.
     */
    private static final Map<TelephonyManager, ServiceState> latest = new ConcurrentHashMap<>();

    public static void onServiceStateChanged(ServiceState serviceState, TelephonyManager manager) {
        latest.put(manager, serviceState);
    }

    @Override
    public final void perform(MeasurementRequest request) {
        // The monitor keeps the values up to date; there is nothing to wait for.
    }

    @Override
    public final ContentValuesSource getResult() {
        // perform started nothing, so the measurement can finish before the value is read.
        finish();
        TelephonyManager manager = (TelephonyManager) AppContext.context.getSystemService(Context.TELEPHONY_SERVICE);
        ServiceState state = latest.get(manager);
        // When the default manager has no entry, another SIM's state is used. Which one depends on
        // the map's iteration order. With an empty map SS_STATE is null.
        if (state == null && !latest.isEmpty()) {
            state = latest.values().iterator().next();
        }
        return new SignalStateResult(state);
    }

    @Override
    public final Map<TelephonyManager, ContentValuesSource> getSources() {
        // Copies the live map, so callers never iterate it.
        Map<TelephonyManager, ContentValuesSource> sources = new HashMap<>();
        for (Map.Entry<TelephonyManager, ServiceState> entry : latest.entrySet()) {
            sources.put(entry.getKey(), new SignalStateResult(entry.getValue()));
        }
        return sources;
    }

    @Override
    public final Set<Dependency> getDependencies() {
        // The monitor's reports are what fill latest.
        return Collections.<Dependency>singleton(ServiceStateMonitor.SingletonHolder.getInstance());
    }

    @Override
    public final MeasurementTypes.MeasurementType getType() {
        return MeasurementTypes.MeasurementType.SERVICE_STATE;
    }

    @Override
    public final int getTimeout() {
        // perform starts nothing that has to be waited for.
        return 0;
    }

    /** One SIM's service state; null before the first report. */
    public static final class SignalStateResult implements ContentValuesSource, ContentValuesProvider {
        /** No service state known yet. */
        public static final SignalStateResult EMPTY = new SignalStateResult(null);
        private final ServiceState state;

        SignalStateResult(ServiceState state) {
            this.state = state;
        }

        public Object getValue(ColumnDef column) {
            // Only SS_STATE has a value; any other column, or no report yet, gives null.
            return state == null || column != SignalStateField.SS_STATE ? null : state.getState();
        }

        @Override
        public final ContentValues toContentValues(ContentValues contentValues) {
            // This result writes a single column.
            DbUtils.putValue(contentValues, SignalStateField.SS_STATE.getName(), getValue(SignalStateField.SS_STATE));
            return contentValues;
        }

        @Override
        public final ContentValues toContentValues(ContentValues contentValues, MeasurementTypes.ColumnSuffix suffix) {
            DbUtils.putValue(contentValues, SignalStateField.SS_STATE.getName() + suffix.suffix,
                    getValue(SignalStateField.SS_STATE));
            return contentValues;
        }

        @Override
        public final ScheduleConstraints getScheduleConstraints() {
            return ScheduleConstraints.EMPTY;
        }
    }

    public enum SignalStateField implements ColumnDef {
        SS_STATE;

        @Override
        public final String getName() {
            return name();
        }

        @Override
        public final Class getTargetClass() {
            return Integer.class;
        }

        @Override
        public final int getCode() {
            return 3000000;
        }
    }
}
