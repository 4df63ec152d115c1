/*
 * Callback that receives a measurement's values as a ContentValuesSource.
 */
package com.raltatia.datacollection.measurements.results;

public interface MeasurementListener {
    void onValues(ContentValuesSource values);
}
