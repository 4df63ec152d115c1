package com.raltatia.datacollection.measurements.cellinfo;

import android.content.ContentValues;

import com.raltatia.datacollection.fields.ColumnDef;
import com.raltatia.datacollection.fields.DbUtils;
import com.raltatia.datacollection.measurements.MeasurementTypes;
import com.raltatia.datacollection.measurements.results.ContentValuesProvider;
import com.raltatia.datacollection.measurements.results.ContentValuesSource;
import com.raltatia.datacollection.schedules.ScheduleConstraints;

/**
 * The last reading of one sensor: its value and accuracy, null until the sensor reports.
 */
public abstract class SensorFields implements ContentValuesSource, ContentValuesProvider {
    Float value;
    Integer accuracy;

    /**
     * The columns to write, in order; getValueFor maps each one to the value or the accuracy.
     */
    abstract ColumnDef[] getFields();

    abstract Object getValueFor(ColumnDef field);

    @Override
    public final ContentValues toContentValues(ContentValues contentValues) {
        for (ColumnDef field : getFields()) {
            // Value and accuracy stay null until the sensor reports, and are passed on as they
            // are.
            DbUtils.putValue(contentValues, field.getName(), getValueFor(field));
        }
        return contentValues;
    }

    @Override
    public final ContentValues toContentValues(ContentValues contentValues, MeasurementTypes.ColumnSuffix suffix) {
        for (ColumnDef field : getFields()) {
            // The same columns, each name followed by the suffix.
            DbUtils.putValue(contentValues, field.getName() + suffix.suffix, getValueFor(field));
        }
        return contentValues;
    }

    @Override
    public final ScheduleConstraints getScheduleConstraints() {
        return ScheduleConstraints.EMPTY;
    }
}
