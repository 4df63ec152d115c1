/*
 * Measures relative humidity through the SensorMeasurement base class, storing results in
 * HumidityFields and reporting type HUMIDITY with a timeout value of 1000.
 */
package com.raltatia.datacollection.measurements.cellinfo;

import android.hardware.Sensor;

import com.raltatia.datacollection.measurements.MeasurementTypes.MeasurementType;

public final class HumidityMeasurement extends SensorMeasurement {
    public HumidityMeasurement() {
        super(new HumidityFields());
    }

    @Override
    public final MeasurementType getType() {
        return MeasurementType.HUMIDITY;
    }

    @Override
    final int getSensorType() {
        return Sensor.TYPE_RELATIVE_HUMIDITY;
    }

    @Override
    public final int getTimeout() {
        return 1000;
    }
}
