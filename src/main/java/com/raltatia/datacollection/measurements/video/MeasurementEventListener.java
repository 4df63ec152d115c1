package com.raltatia.datacollection.measurements.video;

/**
 * Told of what happens during a video test, and of its result at the end.
 */
public interface MeasurementEventListener {
    void onUrlReady(String url);

    void onMeasurementEnd();

    /**
     * Called once per test, before onMeasurementEnd.
     */
    void onResultReady(VideoResultInfo videoResultInfo);

    void onBufferStart();

    void onStallStart();

    void onStallEnd();

    void onSeekEnd();

    void onPlaybackPaused();

    void onPlaybackResumed();

    /**
     * Sent with each buffered-percentage update.
     */
    void onPositionUpdate(long position);

    void onPlaybackStarted();
}
