package com.raltatia.datacollection.measurements.results;

import com.raltatia.datacollection.measurements.MeasurementRequest;
import com.raltatia.datacollection.measurements.MeasurementTypes;

import java.io.Serializable;

/**
 * A measurement type that a request can configure. It must stay Serializable.
 */
public interface Measurement extends Serializable {
    void configure(MeasurementRequest request);

    MeasurementTypes.MeasurementType getType();

    int getTypeId();
}
