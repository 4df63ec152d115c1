/*
 * Models one battery reading taken from a battery-changed intent and turns it into database
 * columns and a scheduling constraint. update copies the intent extras into the fields. Both
 * toContentValues methods walk BatteryField in declaration order and put each field's value under
 * the constant's name, with or without a suffix, using valueFor to link each constant to its
 * field. getScheduleConstraints uses level, status and plugged to decide whether the battery
 * counts as low.
 */
package com.raltatia.datacollection.measurements.cellinfo;

import android.content.ContentValues;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;

import com.raltatia.datacollection.fields.ColumnDef;
import com.raltatia.datacollection.fields.DbUtils;
import com.raltatia.datacollection.measurements.MeasurementTypes;
import com.raltatia.datacollection.measurements.results.ContentValuesProvider;
import com.raltatia.datacollection.measurements.results.ContentValuesSource;
import com.raltatia.datacollection.schedules.ScheduleConstraints;

@SuppressWarnings({"unused", "WeakerAccess"})
public class BatteryState implements ContentValuesSource, ContentValuesProvider {
    protected int level;
    protected int scale;
    protected int health;
    protected int plugged;
    protected int status;
    protected String technology;
    protected int temperature;
    protected int voltage;
    protected boolean present;

    public final void update(Intent intent) {
        // A null intent leaves every field as it was; on a fresh instance that means zeros, a null
        // technology and present false. Otherwise a missing int extra becomes -1 and a missing
        // present extra becomes true.
        if (intent == null) {
            return;
        }
        level = intent.getIntExtra("level", -1);
        scale = intent.getIntExtra("scale", -1);
        health = intent.getIntExtra("health", -1);
        plugged = intent.getIntExtra("plugged", -1);
        status = intent.getIntExtra("status", -1);
        technology = intent.getStringExtra("technology");
        temperature = intent.getIntExtra("temperature", -1);
        voltage = intent.getIntExtra("voltage", -1);
        present = intent.getBooleanExtra("present", true);
    }

    /**
     * Generate a ContentValues populating database columns with field values
     * @return ContentValues
     */
    @Override
    public final ContentValues toContentValues(final ContentValues contentValues) {
        // Column names are the enum constant names, so the column BT_LEVEL holds level and the
        // column BT_PRESENT holds present.
        for (BatteryField field : BatteryField.values()) {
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
            final ContentValues contentValues, final MeasurementTypes.ColumnSuffix columnSuffix) {
        for (BatteryField field : BatteryField.values()) {
            // The suffix string is appended directly after the constant name, with no separator
            // added here.
            final String columnName = field.getName() + columnSuffix.suffix;
            DbUtils.putValue(contentValues, columnName, valueFor(field));
        }
        return contentValues;
    }

    @Override
    public ScheduleConstraints getScheduleConstraints() {
        // The threshold is checked against the raw level extra, not against level divided by
        // scale. For example, level 12 while discharging with plugged 0 gives BATTERY_LOW, and the
        // same level while plugged into USB gives BATTERY_OKAY. Level 40 gives BATTERY_OKAY
        // without any charge check. A level of -1 from a missing extra also counts as low.
        final boolean isLowBL = level <= 15;
        if (isLowBL) {
            // A charging or full status is enough to treat a low battery as okay, before the plug
            // source is checked.
            final boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL;
            if (isCharging) {
                return ScheduleConstraints.BATTERY_OKAY;
            }
            final boolean isUsbCharge = plugged == BatteryManager.BATTERY_PLUGGED_USB;
            final boolean isACCharge = plugged == BatteryManager.BATTERY_PLUGGED_AC;
            // The wireless plug constant exists only from API 17 on, so a device on an older API
            // never matches it here.
            final boolean isWirelessCharge = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                    && plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;
            if (isUsbCharge || isACCharge || isWirelessCharge) {
                return ScheduleConstraints.BATTERY_OKAY;
            }
            return ScheduleConstraints.BATTERY_LOW;
        }
        return ScheduleConstraints.BATTERY_OKAY;
    }

    /**
     * Make a switch statement for each field to retrieve the correct value as Object type
     */
    private Object valueFor(final ColumnDef column) {
        // The cast requires a BatteryField constant, and both toContentValues methods pass nothing
        // else. Primitive fields are autoboxed to Integer or Boolean, matching each constant's
        // target class.
        switch ((BatteryField) column) {
            case BT_LEVEL:
                return level;
            case BT_SCALE:
                return scale;
            case BT_HEALTH:
                return health;
            case BT_PLUGGED:
                return plugged;
            case BT_STATUS:
                return status;
            case BT_TECH:
                return technology;
            case BT_TEMP:
                return temperature;
            case BT_VOLT:
                return voltage;
            case BT_PRESENT:
                return present;
            default:
                return null;
        }
    }

    // Column definitions for the battery values. Each constant carries the Java type of its value
    // and returns its own name as the column name.
    public enum BatteryField implements ColumnDef {

        BT_LEVEL(Integer.class),
        BT_SCALE(Integer.class),
        BT_HEALTH(Integer.class),
        BT_PLUGGED(Integer.class),
        BT_STATUS(Integer.class),
        BT_TECH(String.class),
        BT_TEMP(Integer.class),
        BT_VOLT(Integer.class),
        BT_PRESENT(Boolean.class);

        final Class valueClass;
        /**
         * Every constant holds the same value here, so getCode reports one code for all battery
         * columns.
         */
        final int minVersion = 3000000;

        BatteryField(Class valueClass) {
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
