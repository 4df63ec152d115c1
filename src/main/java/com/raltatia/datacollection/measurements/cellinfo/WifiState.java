/*
 * Holds whether WiFi is on and turns it into one WIFI_ON column and a WIFI_ON, WIFI_OFF or EMPTY
 * scheduling constraint. setWifiOn stores the value on this object and on the shared instance
 * returned by getInstance. That instance therefore carries the last value set on any WifiState.
 * wifiOn stays null until setWifiOn is called, which gives a null column value and the EMPTY
 * constraint.
 */
package com.raltatia.datacollection.measurements.cellinfo;

import android.content.ContentValues;

import com.raltatia.datacollection.fields.ColumnDef;
import com.raltatia.datacollection.fields.DbUtils;
import com.raltatia.datacollection.measurements.MeasurementTypes;
import com.raltatia.datacollection.measurements.results.ContentValuesProvider;
import com.raltatia.datacollection.measurements.results.ContentValuesSource;
import com.raltatia.datacollection.schedules.ScheduleConstraints;

/**
 * WiFi on/off state model
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class WifiState implements ContentValuesSource, ContentValuesProvider {

    // WiFi ON/OFF
    private Boolean wifiOn;

    /**
     * Generate a ContentValues populating database columns with field values
     * @return ContentValues
     */
    @Override
    public final ContentValues toContentValues(ContentValues contentValues) {
        for (ColumnDef field : WifiStateField.values()) {
            DbUtils.putValue(contentValues, field.getName(), valueFor(field));
        }
        return contentValues;
    }

    @Override
    public final ScheduleConstraints getScheduleConstraints() {
        if (wifiOn == null) {
            return ScheduleConstraints.EMPTY;
        } else if (wifiOn) {
            return ScheduleConstraints.WIFI_ON;
        } else {
            return ScheduleConstraints.WIFI_OFF;
        }
    }

    @Override
    public final ContentValues toContentValues(
            ContentValues contentValues, MeasurementTypes.ColumnSuffix columnSuffix) {
        for (ColumnDef field : WifiStateField.values()) {
            // The suffix string is appended directly after WIFI_ON, with no separator added here.
            final String columnName = field.getName() + columnSuffix.suffix;
            DbUtils.putValue(contentValues, columnName, valueFor(field));
        }
        return contentValues;
    }

    public final void setWifiOn(boolean enabled) {
        wifiOn = enabled;
        // Writing the shared instance as well lets code that only holds getInstance see the latest
        // reading.
        getInstance().wifiOn = enabled;
    }


    /**
     * Make a switch statement for each field to retrieve the correct value as Object type
     */
    private Object valueFor(ColumnDef column) {
        if (column == WifiStateField.WIFI_ON) {
            return wifiOn;
        } else {
            return null;
        }
    }

    public static WifiState getInstance() {
        // The instance is created on the first call. Its wifiOn stays null until setWifiOn is
        // called on some WifiState.
        if (instance == null) {
            instance = new WifiState();
        }
        return instance;
    }

    private static WifiState instance;

    // Single column definition for the WiFi flag, with Boolean as its target type. getCode reports
    // minVersion.
    public enum WifiStateField implements ColumnDef {

        WIFI_ON(Boolean.class);

        final Class valueClass;
        final int minVersion = 3009000;

        WifiStateField(Class valueClass) {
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
