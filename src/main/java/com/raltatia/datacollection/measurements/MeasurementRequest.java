package com.raltatia.datacollection.measurements;

import com.raltatia.datacollection.measurements.results.Measurement;

/**
 * One run of one measurement: who asked for it, of what type, and whether its result is stored.
 */
public class MeasurementRequest {
    public final String source;
    public final MeasurementTypes.MeasurementType type;
    /** The measurement to run; MeasurementRunner builds it from the type when none is given. */
    public Measurement measurement;
    public final boolean persist;
    /** Whether the measurement repeats on its own schedule (the Wi-Fi scan stores its rows then). */
    public boolean repeat;
    /**
     * startTime and timeMillis both start as the construction time, in ms since the epoch.
     */
    public long startTime = System.currentTimeMillis();
    public long timeMillis = startTime;
    /** How long the measurement runs or waits, in ms; taken from the measurement when it runs. */
    public long timeout;

    /**
     * measurement may be null; MeasurementRunner.start fills it in before the request runs.
     */
    public MeasurementRequest(String source, MeasurementTypes.MeasurementType type, Measurement measurement,
            boolean persist) {
        this.source = source;
        this.type = type;
        this.measurement = measurement;
        this.persist = persist;
    }

    @Override
    public String toString() {
        return "MeasurementRequest{" + source + ", " + type + ", persist=" + persist + "}";
    }
}
