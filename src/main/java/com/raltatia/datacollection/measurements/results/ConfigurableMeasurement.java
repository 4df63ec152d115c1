/*
 * Extends Measurement with a step that applies a request and a source of values.
 */
package com.raltatia.datacollection.measurements.results;

import com.raltatia.datacollection.measurements.MeasurementRequest;

public interface ConfigurableMeasurement extends Measurement {
    ContentValuesSource getValues();

    void applyRequest(MeasurementRequest measurementRequest);
}
