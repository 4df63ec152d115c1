/*
 * Ambient-temperature measurement built on SensorMeasurement. It hands a fresh TemperatureResult
 * to the superclass, names Sensor.TYPE_AMBIENT_TEMPERATURE as the sensor type to read, and reports
 * a timeout of 1000.
 */
package com.raltatia.datacollection.measurements.cellinfo;

import android.annotation.TargetApi;
import android.hardware.Sensor;
import android.os.Build;

import com.raltatia.datacollection.measurements.MeasurementTypes.MeasurementType;

public final class TemperatureMeasurement extends SensorMeasurement {

  public TemperatureMeasurement() {
    super(new TemperatureResult());
  }

  @Override
  public final MeasurementType getType() {
    return MeasurementType.TEMPERATURE;
  }

  @Override
  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  final int getSensorType() {
    return Sensor.TYPE_AMBIENT_TEMPERATURE;
  }

  @Override
  public final int getTimeout() {
    return 1 * 1000;
  }
}
