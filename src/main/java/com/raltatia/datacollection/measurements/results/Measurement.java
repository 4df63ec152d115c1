package com.raltatia.datacollection.measurements.results;

import com.raltatia.datacollection.measurements.MeasurementRequest;
import com.raltatia.datacollection.measurements.MeasurementTypes;

import java.io.Serializable;

/**
 * A measurement type that a request can configure. It must stay Serializable.
 */
public interface Measurement extends Serializable {
    void perform(MeasurementRequest request);

    MeasurementTypes.MeasurementType getType();

    /** How long the measurement runs or waits, in ms. */
    int getTimeout();

    void prepare();
}
