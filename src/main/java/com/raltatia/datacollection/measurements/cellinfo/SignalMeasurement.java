package com.raltatia.datacollection.measurements.cellinfo;

import android.content.ContentValues;
import android.content.Context;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.fields.ColumnDef;
import com.raltatia.datacollection.fields.DbUtils;
import com.raltatia.datacollection.measurements.BaseMeasurement;
import com.raltatia.datacollection.measurements.MeasurementRequest;
import com.raltatia.datacollection.measurements.MeasurementTypes;
import com.raltatia.datacollection.measurements.dependencies.Dependency;
import com.raltatia.datacollection.measurements.monitors.SignalStrengthMonitor;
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
 * The latest signal strength of each SIM, as SignalStrengthMonitor reports it.
 */
public final class SignalMeasurement extends BaseMeasurement
        implements ResultMeasurement, TelephonyMeasurement, MeasurementGroup {
    /**
     * One entry per TelephonyManager. The monitor callbacks write it while getResult and
     * getSources read it, so the map is a concurrent one.
     */
    private static final Map<TelephonyManager, SignalStrength> latest = new ConcurrentHashMap<>();

    public static void onSignalStrengthsChanged(SignalStrength signalStrength, TelephonyManager manager) {
        // A later report for the same manager replaces the earlier one.
        latest.put(manager, signalStrength);
    }

    public static void onListenerRemoved(TelephonyManager manager) {
        // Once removed, that SIM no longer appears in getSources.
        latest.remove(manager);
    }

    @Override
    public final void perform(MeasurementRequest request) {
        // The monitor keeps the values up to date; there is nothing to wait for.
    }

    @Override
    public final ContentValuesSource getResult() {
        // perform started nothing, so the measurement can finish before the values are read.
        finish();
        TelephonyManager manager = (TelephonyManager) AppContext.context.getSystemService(Context.TELEPHONY_SERVICE);
        SignalStrength strength = latest.get(manager);
        // When the default manager has no entry, another SIM's value is used. Which one depends on
        // the map's iteration order, which is not fixed. With an empty map every column is null.
        if (strength == null && !latest.isEmpty()) {
            strength = latest.values().iterator().next();
        }
        return new SignalResult(strength);
    }

    @Override
    public final Map<TelephonyManager, ContentValuesSource> getSources() {
        // Copies the live map, so callers never iterate it. An entry changed during the copy may
        // or may not be seen.
        Map<TelephonyManager, ContentValuesSource> sources = new HashMap<>();
        for (Map.Entry<TelephonyManager, SignalStrength> entry : latest.entrySet()) {
            sources.put(entry.getKey(), new SignalResult(entry.getValue()));
        }
        return sources;
    }

    @Override
    public final Set<Dependency> getDependencies() {
        // The monitor's reports are what fill latest; without it every result is null.
        return Collections.<Dependency>singleton(SignalStrengthMonitor.SingletonHolder.getInstance());
    }

    @Override
    public final MeasurementTypes.MeasurementType getType() {
        return MeasurementTypes.MeasurementType.SIGNAL_STRENGTH;
    }

    @Override
    public final int getTimeout() {
        // perform starts nothing that has to be waited for.
        return 0;
    }

    /** One SIM's signal strength; all null before the first report. */
    public static final class SignalResult implements ContentValuesSource, ContentValuesProvider {
        private final SignalStrength strength;

        SignalResult(SignalStrength strength) {
            this.strength = strength;
        }

        public Object getValue(ColumnDef column) {
            if (strength == null) {
                return null;
            }
            // The column must be a SignalField; any other ColumnDef throws ClassCastException.
            switch ((SignalField) column) {
                case GSM_SIGNAL_STRENGTH:
                    // The platform's raw integers, boxed as Integer to match getTargetClass.
                    return strength.getGsmSignalStrength();
                case GSM_BIT_ERROR_RATE:
                    return strength.getGsmBitErrorRate();
                case CDMA_DBM:
                    return strength.getCdmaDbm();
                case CDMA_ECIO:
                    return strength.getCdmaEcio();
                case EVDO_DBM:
                    return strength.getEvdoDbm();
                case EVDO_ECIO:
                    return strength.getEvdoEcio();
                case EVDO_SNR:
                    return strength.getEvdoSnr();
                default:
                    return null;
            }
        }

        @Override
        public final ContentValues toContentValues(ContentValues contentValues) {
            // Every field is written in declaration order, as null when no report came.
            for (SignalField field : SignalField.values()) {
                DbUtils.putValue(contentValues, field.getName(), getValue(field));
            }
            return contentValues;
        }

        @Override
        public final ContentValues toContentValues(ContentValues contentValues, MeasurementTypes.ColumnSuffix suffix) {
            for (SignalField field : SignalField.values()) {
                DbUtils.putValue(contentValues, field.getName() + suffix.suffix, getValue(field));
            }
            return contentValues;
        }

        @Override
        public final ScheduleConstraints getScheduleConstraints() {
            return ScheduleConstraints.EMPTY;
        }
    }

    public enum SignalField implements ColumnDef {
        GSM_SIGNAL_STRENGTH,
        GSM_BIT_ERROR_RATE,
        CDMA_DBM,
        CDMA_ECIO,
        EVDO_DBM,
        EVDO_ECIO,
        EVDO_SNR;

        @Override
        public final String getName() {
            return name();
        }

        @Override
        public final Class getTargetClass() {
            return Integer.class;
        }

        /**
         * Every column of this enum returns the same code.
         */
        @Override
        public final int getCode() {
            return 3000000;
        }
    }
}
