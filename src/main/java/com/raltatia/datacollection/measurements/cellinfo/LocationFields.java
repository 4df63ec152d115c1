package com.raltatia.datacollection.measurements.cellinfo;

import android.content.ContentValues;

import com.raltatia.datacollection.fields.ColumnDef;
import com.raltatia.datacollection.fields.DbUtils;
import com.raltatia.datacollection.measurements.MeasurementTypes.ColumnSuffix;
import com.raltatia.datacollection.measurements.results.ContentValuesProvider;
import com.raltatia.datacollection.measurements.results.ContentValuesSource;
import com.raltatia.datacollection.schedules.ScheduleConstraints;

import java.io.Serializable;
import java.util.List;

/**
 * Exposes the most recent location as database columns, reading the location source afresh for
 * every column rather than holding any state of its own.
 */
public class LocationFields implements ContentValuesSource, ContentValuesProvider, Serializable {

    /**
     * Each column carries the schema version it first appeared in; LOC_ENABLED and
     * LOC_MOCKING_ENABLED came later than the rest, so schema upgrades add only those.
     */
    public enum LocationField implements ColumnDef {
        /**
         * Declaration order fixes the order values() returns, and so the order in which columns
         * are written and altered.
         */
        LOC_ACCURACY(3000000, Float.class),
        LOC_AGE(3000000, Integer.class),
        ALTITUDE(3000000, Float.class),
        LOC_BEARING(3000000, Float.class),
        LOC_SPEED(3000000, Float.class),
        LATITUDE(3000000, Double.class),
        LONGITUDE(3000000, Double.class),
        LOC_PROVIDER(3000000, String.class),
        LOC_SAT(3000000, Integer.class),
        LOC_ENABLED(3008000, Boolean.class),
        LOC_MOCKING_ENABLED(3009000, Boolean.class);

        final Class valueType;
        final int version;

        @Override
        public final String getName() {
            return name();
        }

        @Override
        public final Class getTargetClass() {
            return valueType;
        }

        @Override
        public final int getCode() {
            return version;
        }

        private LocationField(int version, Class valueType) {
            this.valueType = valueType;
            this.version = version;
        }
    }

    @Override
    public final ContentValues toContentValues(ContentValues contentValues) {
        // Writes every field, including nulls, so the row always has the full column set.
        for (ColumnDef columnDef : LocationField.values()) {
            DbUtils.putValue(contentValues, columnDef.getName(), getValue(columnDef));
        }
        return contentValues;
    }

    @Override
    public final ContentValues toContentValues(ContentValues contentValues, ColumnSuffix columnSuffix) {
        for (ColumnDef columnDef : LocationField.values()) {
            // Same as above, but each key gets the suffix appended, e.g. LATITUDE plus a suffix
            // text of "_START" gives LATITUDE_START.
            DbUtils.putValue(contentValues, columnDef.getName() + columnSuffix.suffix, getValue(columnDef));
        }
        return contentValues;
    }

    @Override
    public final ScheduleConstraints getScheduleConstraints() {
        return ScheduleConstraints.EMPTY;
    }

    /**
     * The factory's static call picks the provider that the current config names.
     */
    private static LocationProvider getLocationManager() {
        return LocationProviderFactory.getLocationProvider();
    }

    /**
     * This reads the provider afresh on every call; getValue treats a null result as having no
     * fix.
     */
    public static TimeFixedLocation getLatestLocation() {
        return getLocationManager().getLastLocation();
    }

    /**
     * Builds ALTER TABLE statements for the location columns; the meaning of the int arguments is
     * defined by DbUtils.alterTableStatements.
     */
    public static List<String> getFieldNames(int newVersion, int currentVersion, String tableName, int columnMode) {
        return DbUtils.alterTableStatements(newVersion, currentVersion, tableName, LocationField.values(), columnMode);
    }

    public static String getFieldName(int i) {
        return DbUtils.columnDefinitions(LocationField.values(), i);
    }

    /**
     * Every call fetches the source and last location again, so the columns of one row can come
     * from different fixes if the location changes mid-write.
     */
    private static Object getValue(ColumnDef columnDef) {
        LocationProvider locationManager = getLocationManager();
        // Location-enabled is answered even with no fix, so it is checked before the null location
        // return.
        if (columnDef == LocationField.LOC_ENABLED) {
            return Boolean.valueOf(locationManager.isActive());
        }
        TimeFixedLocation lastLocation = locationManager.getLastLocation();
        if (lastLocation == null) {
            // With no fix every column except LOC_ENABLED is null, LOC_MOCKING_ENABLED included.
            return null;
        }
        // The cast holds only for LocationField, and any other ColumnDef would throw
        // ClassCastException; both callers iterate over LocationField.values().
        switch ((LocationField) columnDef) {
            case LOC_ACCURACY:
                // Zero or negative accuracy, speed, bearing, altitude and satellite count are
                // stored as null rather than as a reading.
                return lastLocation.accuracy > 0.0f ? Float.valueOf(lastLocation.accuracy) : null;
            // The age is taken at the moment of this call, so two rows written from the same fix
            // store different ages.
            case LOC_AGE:
                // Stored as a Long although the column declares Integer.
                return Long.valueOf(lastLocation.getAgeMillis());
            case ALTITUDE:
                // An altitude of exactly 0 or below sea level is also dropped as null.
                if (lastLocation.altitude > 0.0d) {
                    return Double.valueOf(lastLocation.altitude);
                }
                return null;
            case LOC_SPEED:
                return lastLocation.speed > 0.0f ? Float.valueOf(lastLocation.speed) : null;
            case LOC_BEARING:
                return lastLocation.bearing > 0.0f ? Float.valueOf(lastLocation.bearing) : null;
            // Latitude and longitude are kept even when 0.
            case LATITUDE:
                return Double.valueOf(lastLocation.latitude);
            case LONGITUDE:
                return Double.valueOf(lastLocation.longitude);
            case LOC_PROVIDER:
                return lastLocation.provider;
            case LOC_SAT:
                if (lastLocation.satelliteCount > 0) {
                    return Integer.valueOf(lastLocation.satelliteCount);
                }
                return null;
            case LOC_MOCKING_ENABLED:
                // This is read from the fix itself, unlike LOC_ENABLED, which asks the provider.
                return Boolean.valueOf(lastLocation.isFromMockProvider);
            // No current constant reaches this: LOC_ENABLED returns earlier and every other
            // constant has a case. A constant added without a case is written as null.
            default:
                return null;
        }
    }
}
