package com.raltatia.datacollection.measurements.cellinfo;

import android.content.ContentValues;
import android.net.ConnectivityManager;

import com.raltatia.datacollection.fields.ColumnDef;
import com.raltatia.datacollection.fields.DbUtils;
import com.raltatia.datacollection.measurements.MeasurementTypes;
import com.raltatia.datacollection.measurements.results.ContentValuesProvider;
import com.raltatia.datacollection.measurements.results.ContentValuesSource;
import com.raltatia.datacollection.schedules.ScheduleConstraints;

import java.util.List;

/**
 * ConnectionType Model
 */
@SuppressWarnings("unused")
public class ConnectionType implements ContentValuesSource, ContentValuesProvider {
    // Network Connection Extras

    public Integer connectionType = -1;

    /**
     * Stays null until setConnectionType is called, which is what makes getScheduleConstraints
     * return EMPTY for a fresh instance.
     */
    public Boolean wifiConnected;

    public ConnectionType() {

    }

    /**
     * Take columns from fields and creates a database column string definition that can be used
     * with database statements. e.g. "column_name blob"
     * Uses version number to produce effectively a database migration script.
     */
    public static List<String> columnNames(final int startVersion,
            final int endVersion,
            final String tableName,
            final int versionNumber) {
        // Column set and types come from ConnectionTypeField; a new column must be added to the
        // enum and handled in valueFor, or it is written as null.
        return DbUtils.alterTableStatements(startVersion, endVersion, tableName,
                        ConnectionTypeField.values(), versionNumber);
    }

    /**
     * Returns the column definitions for every field whose minimum version the given version
     * number reaches.
     */
    public static String columnName(final int versionNumber) {
        return DbUtils.columnDefinitions(
                ConnectionTypeField.values(), versionNumber);
    }

    /**
     * Null means unknown, so no WiFi rule fires; otherwise the result follows the last
     * setConnectionType call.
     */
    @Override
    public final ScheduleConstraints getScheduleConstraints() {
        if (wifiConnected == null) {
            return ScheduleConstraints.EMPTY;
        } else if (wifiConnected) {
            return ScheduleConstraints.WIFI_CONNECTED;
        } else {
            return ScheduleConstraints.WIFI_DISCONNECTED;
        }
    }

    /**
     * Generate a ContentValues populating database columns with field values
     * @return ContentValues
     */
    @Override
    public final ContentValues toContentValues(ContentValues contentValues) {
        for (ColumnDef field : ConnectionTypeField.values()) {
            DbUtils.putValue(contentValues, field.getName(), valueFor(field));
        }
        return contentValues;
    }

    /**
     * Generate a ContentValues populating database columns with field values.
     * Custom suffixes can be added to database columns. E.g. cell_status_primary
     * @return ContentValues
     */
    @Override
    public final ContentValues toContentValues(
            ContentValues contentValues, MeasurementTypes.ColumnSuffix columnSuffix) {
        for (ColumnDef field : ConnectionTypeField.values()) {
            // The suffix is appended straight onto the field name, so NETWORK_CONNECTION_TYPE with
            // suffix "_primary" becomes NETWORK_CONNECTION_TYPE_primary.
            final String columnName = field.getName() + columnSuffix.suffix;
            DbUtils.putValue(contentValues, columnName, valueFor(field));
        }
        return contentValues;
    }

    /**
     * Keeps wifiConnected in step with the type; any type other than TYPE_WIFI, including -1,
     * counts as not connected.
     */
    public final void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
        this.wifiConnected = this.connectionType == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Make a switch statement for each field to retrieve the correct value as Object type
     */
    private Object valueFor(ColumnDef column) {
        // Only NETWORK_CONNECTION_TYPE has a value; any other column maps to null.
        if (column == ConnectionTypeField.NETWORK_CONNECTION_TYPE) {
            return connectionType;
        } else {
            return null;
        }
    }

    public enum ConnectionTypeField implements ColumnDef {
       NETWORK_CONNECTION_TYPE(Integer.class);

        final Class valueClass;
        /**
         * Field columns appear only from schema version 3000000 onward.
         */
        final int minVersion = 3000000;

        ConnectionTypeField(Class valueClass) {
            this.valueClass = valueClass;
        }

        @Override
        public final String getName() {
            return this.name();
        }

        @Override
        public final Class getTargetClass() {
            return valueClass;
        }

        @Override
        public final int getCode() {
            return minVersion;
        }
    }
}
