package com.raltatia.datacollection.measurements;

/**
 * Told once a measurement has finished.
 */
public interface MeasurementListener {
    /**
     * MeasurementRunner's listener writes its stored row on the first call and then removes
     * itself.
     */
    void onFinished();
}
