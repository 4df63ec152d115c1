/*
 * Defines the two ambient-light columns, a Float reading and an Integer accuracy, and maps each to
 * the value and accuracy held by SensorFields. getFields hands the enum to the base class. The
 * static helpers pass the same column list to DbUtils for upgrade statements and column
 * definitions.
 */
package com.raltatia.datacollection.measurements.cellinfo;

import com.raltatia.datacollection.fields.ColumnDef;
import com.raltatia.datacollection.fields.DbUtils;

import java.util.List;

public final class LightFields extends SensorFields {


    @Override
    final ColumnDef[] getFields() {
        return LightField.values();
    }

    public enum LightField implements ColumnDef {
        // region fields
        LIGHT(Float.class),
        LIGHT_ACC(Integer.class);
        // endregion

        /**
         * @param valueType The type of the value for the field.
         */
        LightField(Class valueType) {
            this.valueType = valueType;
            // Every constant gets the same code, 3000000, which getCode returns, so the code does
            // not distinguish LIGHT from LIGHT_ACC.
            this.interval = 3000000;
        }

        // region fields
        final Class valueType;
        final int interval;

        // endregion

        @Override
        public final String getName() {
            // Column names are the enum constant names, LIGHT and LIGHT_ACC.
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
                LightField.values(),
                firstValue);
    }

    public static String getFieldName(int code) {
        return DbUtils.columnDefinitions(LightField.values(), code);
    }

    /**
     * The cast throws ClassCastException for a ColumnDef of another enum; the null default is only
     * for constants without a case.
     */
    @Override
    final Object getValueFor(ColumnDef field) {
        // noinspection EnumSwitchStatementWhichMissesCases
        switch ((LightField) field) {
            case LIGHT:
                return value;
            case LIGHT_ACC:
                return accuracy;
            default:
                return null;
        }
    }


}
