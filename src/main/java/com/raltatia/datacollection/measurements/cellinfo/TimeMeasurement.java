/*
 * Records one timestamp. perform uses the request's timeMillis when the request is present and
 * that value is positive, and otherwise uses the current wall-clock time. getResult calls finish
 * and returns the TimeResult.
 */
package com.raltatia.datacollection.measurements.cellinfo;

import com.raltatia.datacollection.measurements.BaseMeasurement;
import com.raltatia.datacollection.measurements.MeasurementTypes.MeasurementType;
import com.raltatia.datacollection.measurements.MeasurementRequest;
import com.raltatia.datacollection.measurements.results.ContentValuesSource;
import com.raltatia.datacollection.measurements.results.ResultMeasurement;

public final class TimeMeasurement extends BaseMeasurement implements ResultMeasurement {

  private TimeResult result;

  @Override
  public final MeasurementType getType() {
    return MeasurementType.TIME;
  }

  @Override
  public final void perform(final MeasurementRequest instruction) {

    result = new TimeResult();
    // A null request, or a timeMillis of 0 or less, falls back to System.currentTimeMillis.
    if (instruction != null && instruction.timeMillis > 0) {
      result.timestamp = instruction.timeMillis;
    } else {
      result.timestamp = System.currentTimeMillis();
    }
  }

  @Override
  public final ContentValuesSource getResult() {
    finish();
    return result;
  }

  @Override
  public final int getTimeout() {
    return 0;
  }
}
