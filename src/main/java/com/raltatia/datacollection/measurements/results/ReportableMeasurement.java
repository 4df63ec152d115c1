/*
 * Marker subtype of Measurement that adds no methods of its own.
 */
package com.raltatia.datacollection.measurements.results;

public interface ReportableMeasurement extends Measurement {
}
