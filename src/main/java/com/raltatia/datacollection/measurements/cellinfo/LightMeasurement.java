/*
 * Measures ambient light through SensorMeasurement, storing results in LightFields and reporting
 * type LIGHT with a timeout value of 1000.
 */
package com.raltatia.datacollection.measurements.cellinfo;

import android.hardware.Sensor;

import com.raltatia.datacollection.measurements.MeasurementTypes.MeasurementType;

public final class LightMeasurement extends SensorMeasurement {
    public LightMeasurement() {
        super(new LightFields());
    }

    @Override
    public final MeasurementType getType() {
        return MeasurementType.LIGHT;
    }

    @Override
    final int getSensorType() {
        return Sensor.TYPE_LIGHT;
    }

    @Override
    public final int getTimeout() {
        return 1000;
    }

}
