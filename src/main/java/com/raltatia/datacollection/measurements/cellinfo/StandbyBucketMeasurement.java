package com.raltatia.datacollection.measurements.cellinfo;

import android.content.ContentValues;

import com.raltatia.datacollection.fields.ColumnDef;
import com.raltatia.datacollection.fields.DbUtils;
import com.raltatia.datacollection.measurements.MeasurementTypes;
import com.raltatia.datacollection.measurements.results.ContentValuesProvider;
import com.raltatia.datacollection.measurements.results.ContentValuesSource;
import com.raltatia.datacollection.schedules.ScheduleConstraints;

import java.io.Serializable;
import java.util.List;

/**
 * App standby bucket model
 */
public final class StandbyBucketMeasurement
        implements ContentValuesSource, ContentValuesProvider, Serializable {

    /**
     * Package-private with no setter here, so it is filled by code in this package; defaults to 0.
     */
    int bucket;

    /**
     * Take columns from fields and creates a database column string definition that can be used
     * with database statements. e.g. "column_name blob"
     * Uses version number to produce effectively a database migration script.
     */
    @SuppressWarnings("unused")
    public static List<String> columnNames(final int startVersion,
                                           final int endVersion,
                                           final String tableName,
                                           final int versionNumber) {
        // Field columns come from StandbyBucketField; a new column needs an enum entry and a case
        // in valueFor.
        return DbUtils.alterTableStatements(startVersion, endVersion, tableName,
                StandbyBucketField.values(), versionNumber);
    }

    /**
     * Returns the column definitions for the fields whose minimum version the given version
     * reaches.
     */
    public static String columnName(final int versionNumber) {
        return DbUtils.columnDefinitions(
                StandbyBucketField.values(), versionNumber);
    }

    /**
     * Generate a ContentValues populating database columns with field values
     * @return ContentValues
     */
    @Override
    public final ContentValues toContentValues(final ContentValues contentValues) {
        for (StandbyBucketField field : StandbyBucketField.values()) {
            DbUtils.putValue(contentValues, field.getName(), valueFor(field));
        }
        return contentValues;
    }

    /**
     * Make a switch statement for each field to retrieve the correct value as Object type
     */
    private Object valueFor(final ColumnDef column) {
        // Only APP_STANDBY_BUCKET has a value; other columns map to null.
        if (column == StandbyBucketField.APP_STANDBY_BUCKET) {
            return bucket;
        } else {
            return null;
        }
    }

    /**
     * Generate a ContentValues populating database columns with field values.
     * Custom suffixes can be added to database columns. E.g. cell_status_primary
     * @return ContentValues
     */
    @Override
    public final ContentValues toContentValues(
            final ContentValues contentValues, final MeasurementTypes.ColumnSuffix columnSuffix) {
        for (StandbyBucketField field : StandbyBucketField.values()) {
            // The suffix is appended directly, e.g. APP_STANDBY_BUCKET plus "_primary" gives
            // APP_STANDBY_BUCKET_primary.
            final String columnName = field.getName() + columnSuffix.suffix;
            DbUtils.putValue(contentValues, columnName, valueFor(field));
        }
        return contentValues;
    }

    /**
     * Returns null rather than EMPTY, so callers must handle a null constraint.
     */
    @Override
    public final ScheduleConstraints getScheduleConstraints() {
        return null;
    }

    public enum StandbyBucketField implements ColumnDef {
        APP_STANDBY_BUCKET(Integer.class);

        final Class valueClass;
        /**
         * The bucket column exists only from schema version 3036000 onward.
         */
        final int minVersion = 3036000;

        StandbyBucketField(final Class valueClass) {
            this.valueClass = valueClass;
        }

        @Override
        public final Class getTargetClass() {
            return valueClass;
        }

        @Override
        public final String getName() {
            return this.name();
        }

        @Override
        public final int getCode() {
            return minVersion;
        }
    }

}
