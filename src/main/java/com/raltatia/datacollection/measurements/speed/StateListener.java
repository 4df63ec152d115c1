package com.raltatia.datacollection.measurements.speed;

/**
 * Told of each state a speed test passes, with the result so far.
 */
public interface StateListener {
    /**
     * The result holds only what has been measured up to this state.
     */
    void onStateChanged(SpeedMeasurementResult result, TestState state);
}
