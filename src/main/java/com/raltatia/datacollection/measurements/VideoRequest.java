package com.raltatia.datacollection.measurements;

import com.raltatia.datacollection.configurations.MeasurementConfig;
import com.raltatia.datacollection.measurements.video.VideoConfig;

/**
 * A request for a video test: what to play, and the player's buffer sizes (min, max, for playback,
 * for playback after a rebuffer, in ms); without them the config's sizes are used.
 */
public final class VideoRequest extends MeasurementRequest {
    public final VideoConfig config;
    public final MeasurementConfig measurementConfig;
    /**
     * Four values in the order given above; null means the config's sizes are used.
     */
    public int[] bufferSizes;

    public VideoRequest(String source, MeasurementTypes.MeasurementType type, VideoConfig config,
            MeasurementConfig measurementConfig) {
        // Video requests always persist, and the runner builds their measurement from the type.
        super(source, type, null, true);
        this.config = config;
        this.measurementConfig = measurementConfig;
    }
}
