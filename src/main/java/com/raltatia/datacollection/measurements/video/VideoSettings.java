package com.raltatia.datacollection.measurements.video;

import com.raltatia.datacollection.measurements.MeasurementTypes;

/**
 * Which video test a listener reports: its measurement type, and so its table.
 */
public final class VideoSettings {
    /**
     * The type picks the table that the listener's rows go to.
     */
    public final MeasurementTypes.MeasurementType type;

    public VideoSettings(MeasurementTypes.MeasurementType type) {
        this.type = type;
    }
}
