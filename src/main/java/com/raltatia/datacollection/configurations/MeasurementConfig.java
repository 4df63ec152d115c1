package com.raltatia.datacollection.configurations;

/**
 * Per-run settings of a measurement from the config: the test id that its result carries.
 */
public final class MeasurementConfig {
    public final String testId;

    /**
     * The id is fixed at construction and kept as given.
     */
    public MeasurementConfig(String testId) {
        this.testId = testId;
    }
}
