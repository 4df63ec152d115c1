/*
 * Holds one call event (a code, a message and a call direction) and writes it into ContentValues
 * with one column per CallEventField. It can also write each column name with a suffix added.
 * getInstance hands out a single shared record, so values set by one caller are what every later
 * toContentValues call writes. getFieldValue maps each enum constant to its public field, and the
 * record declares no schedule constraints.
 */
package com.raltatia.datacollection.measurements.cellinfo;

import android.content.ContentValues;

import com.raltatia.datacollection.fields.ColumnDef;
import com.raltatia.datacollection.fields.DbUtils;
import com.raltatia.datacollection.measurements.MeasurementTypes;
import com.raltatia.datacollection.measurements.results.ContentValuesProvider;
import com.raltatia.datacollection.measurements.results.ContentValuesSource;
import com.raltatia.datacollection.schedules.ScheduleConstraints;

public final class CallEventRecord implements ContentValuesSource, ContentValuesProvider {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static CallEventRecord instance;
    public String ceCode;
    public String ceMsg;
    public CallDirection direction;

    @Override
    public final ContentValues toContentValues(ContentValues contentValues) {
        // Walks every CallEventField in declaration order and uses the constant's name as the
        // column name, for example "CE_CODE".
        for (CallEventField field : CallEventField.values()) {
            DbUtils.putValue(contentValues, field.getName(), getFieldValue(field));
        }

        return contentValues;
    }

    @Override
    public final ContentValues toContentValues(ContentValues contentValues, MeasurementTypes.ColumnSuffix columnSuffix) {
        for (CallEventField field : CallEventField.values()) {
            // Builds each column name as the constant name plus the suffix text, so CE_MSG with a
            // suffix "_2" is written as "CE_MSG_2".
            DbUtils.putValue(contentValues, field.getName() + columnSuffix.suffix, getFieldValue(field));
        }

        return contentValues;
    }

    @Override
    public final ScheduleConstraints getScheduleConstraints() {
        return ScheduleConstraints.EMPTY;
    }

    private Object getFieldValue(ColumnDef columnDef) {

        switch (((CallEventField) columnDef)) {
            case CE_CODE:
                return ceCode;
            case CE_MSG:
                return ceMsg;
            case CALL_DIRECTION:
                // A missing direction is written as an empty string rather than null; a set
                // direction is passed to DbUtils.putValue as the enum value itself.
                return (direction == null) ? "" : direction;
            default:
                return null;
        }
    }

    public enum CallEventField implements ColumnDef {
        /**
         * Each constant carries a numeric code and a target class; CE_CODE and CE_MSG share the
         * same code.
         */
        CE_CODE(3000000, Long.class),
        CE_MSG(3000000, String.class),
        CALL_DIRECTION(3013000, String.class);

        final Class valueClass;
        final int code;

        @Override
        public final String getName() {
            return name();
        }

        @Override
        public final Class getTargetClass() {
            return this.valueClass;
        }

        @Override
        public final int getCode() {
            return this.code;
        }

        CallEventField(int code, Class valueClass) {
            this.valueClass = valueClass;
            this.code = code;
        }
    }

    /**
     * Lazily creates the shared record, so every caller gets the same object and its field values.
     */
    public static CallEventRecord getInstance() {

        if (instance == null) {
            instance = new CallEventRecord();
        }

        return instance;
    }

    public enum CallDirection{
        IN,
        OUT,
    }
}
