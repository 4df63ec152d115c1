package com.raltatia.datacollection.measurements.cellinfo;

import android.hardware.Sensor;

import com.raltatia.datacollection.measurements.MeasurementTypes.MeasurementType;

/**
 * Reads the air pressure sensor. Values are stored through PressureFields.
 */
public final class PressureMeasurement extends SensorMeasurement {
    public PressureMeasurement() {
        super(new PressureFields());
    }

    @Override
    public final MeasurementType getType() {
        return MeasurementType.PRESSURE;
    }

    @Override
    final int getSensorType() {
        return Sensor.TYPE_PRESSURE;
    }

    @Override
    public final int getTimeout() {
        // The sensor is listened to for one second, and its last report within that time is the
        // result.
        return 1000;
    }

}
