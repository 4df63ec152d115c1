/*
 * Defines the two humidity columns, a Float reading and an Integer accuracy, and maps each to the
 * value and accuracy held by SensorFields. getFields hands the enum to the base class. The static
 * helpers pass the same column list to DbUtils to build upgrade statements and column definitions.
 */
package com.raltatia.datacollection.measurements.cellinfo;

import com.raltatia.datacollection.fields.ColumnDef;
import com.raltatia.datacollection.fields.DbUtils;

import java.util.List;

public final class HumidityFields extends SensorFields {


    @Override
    final ColumnDef[] getFields() {
        return HumidityField.values();
    }

    public enum HumidityField implements ColumnDef {
        // region fields
        HUMIDITY(Float.class),
        HUMIDITY_ACC(Integer.class);
        // endregion

        /**
         * @param valueType The type of the value for the field.
         */
        HumidityField(Class valueType) {
            this.valueType = valueType;
            // Every constant gets the same code, 3000000, which getCode returns, so the code does
            // not tell the two columns apart.
            this.interval = 3000000;
        }

        // region fields
        final Class valueType;
        final int interval;

        // endregion

        @Override
        public final String getName() {
            // Column names are the enum constant names, HUMIDITY and HUMIDITY_ACC.
            return this.name();
        }

        @Override
        public final Class getTargetClass() {
            return valueType;
        }

        @Override
        public final int getCode() {
            return interval;
        }
    }

    public static List<String> getFieldNames(int oldVersion,
                                             int currentVersion,
                                             String tableName,
                                             int firstValue) {
        // Returns the statement list DbUtils builds for the version step, with firstValue passed
        // through unchanged.
        return DbUtils.alterTableStatements(
                oldVersion,
                currentVersion,
                tableName,
                HumidityField.values(),
                firstValue);
    }

    public static String getFieldName(int code) {
        return DbUtils.columnDefinitions(HumidityField.values(), code);
    }

    /**
     * The cast throws ClassCastException for a ColumnDef from another enum; the default branch
     * returning null is reached only by constants added later without a case.
     */
    @Override
    final Object getValueFor(ColumnDef field) {
        // noinspection EnumSwitchStatementWhichMissesCases
        switch ((HumidityField) field) {
            case HUMIDITY:
                return value;
            case HUMIDITY_ACC:
                return accuracy;
            default:
                return null;
        }
    }

}
