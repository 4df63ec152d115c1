/*
 * A measurement that also hands out its result as a ContentValuesSource.
 */
package com.raltatia.datacollection.measurements.results;

public interface ResultMeasurement extends Measurement {
    ContentValuesSource getResult();
}
