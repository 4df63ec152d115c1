package com.raltatia.datacollection.measurements;

/**
 * A measurement that tells its listeners when it has finished.
 */
public interface ListenableMeasurement {
    void addListener(MeasurementListener listener);

    /**
     * MeasurementRunner's listener calls this from inside its own onFinished.
     */
    void removeListener(MeasurementListener listener);
}
