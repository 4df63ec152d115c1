package com.raltatia.datacollection.measurements.cellinfo;

import com.raltatia.datacollection.fields.ColumnDef;

/**
 * The air pressure (hPa) and its accuracy.
 */
public final class PressureFields extends SensorFields {
    @Override
    final ColumnDef[] getFields() {
        return PressureField.values();
    }

    @Override
    final Object getValueFor(ColumnDef field) {
        // Any field other than PRESSURE reads as the accuracy, so a new constant in PressureField
        // would store the accuracy unless this test grows with it.
        return field == PressureField.PRESSURE ? value : accuracy;
    }

    public enum PressureField implements ColumnDef {
        PRESSURE(Float.class),
        PRESSURE_ACC(Integer.class);

        final Class valueType;

        PressureField(Class valueType) {
            this.valueType = valueType;
        }

        @Override
        public final String getName() {
            return name();
        }

        @Override
        public final Class getTargetClass() {
            return valueType;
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
