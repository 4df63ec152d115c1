/*
 * Bridges a measurement request to a video playback test and collects its outcome. perform()
 * registers this object as the test's listener, hands over the request's configs and a four-entry
 * buffer array, then starts the test. The test later calls onUrlReady(), onResultReady() and
 * onMeasurementEnd(), which fill the VideoStats returned by getResult() and finish the
 * measurement. onResultReady() also runs every registered TestTask. Playback event callbacks do
 * nothing, except position updates, which go into the shared TimeMarker.
 */
package com.raltatia.datacollection.measurements.video;

import com.raltatia.datacollection.configurations.ConfigManager;
import com.raltatia.datacollection.configurations.MeasurementConfig;
import com.raltatia.datacollection.configurations.SdkConfig;
import com.raltatia.datacollection.measurements.BaseMeasurement;
import com.raltatia.datacollection.measurements.MeasurementRequest;
import com.raltatia.datacollection.measurements.MeasurementTypes;
import com.raltatia.datacollection.measurements.VideoRequest;
import com.raltatia.datacollection.measurements.results.ContentValuesSource;
import com.raltatia.datacollection.measurements.results.ResultMeasurement;
import com.raltatia.datacollection.measurements.speed.TestTask;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class VideoMeasurementListener extends BaseMeasurement implements ResultMeasurement, MeasurementEventListener {
    /**
     * Copy-on-write, so tasks can be added or removed while onResultReady() iterates without a
     * ConcurrentModificationException.
     */
    public final List<TestTask> listeners = new CopyOnWriteArrayList<>();
    private final AbstractVideoMeasurement measurement;
    private final VideoSettings config;
    /**
     * Created once per listener, and getResult() returns this same object, so its contents change
     * as callbacks arrive.
     */
    private final VideoStats stats;

    public VideoMeasurementListener(AbstractVideoMeasurement abstractVideoMeasurement, VideoSettings videoSettings) {
        this.measurement = abstractVideoMeasurement;
        this.config = videoSettings;
        this.stats = new VideoStats();
    }

    public enum TimeMarker {
        CURRENT_TIME;

        /**
         * An enum constant is a single shared instance, so this value is common to all listeners.
         * It stays -1 until the first position update.
         */
        long value = -1;
    }

    @Override
    public final ContentValuesSource getResult() {
        return this.stats;
    }

    @Override
    public final void perform(MeasurementRequest measurementRequest) {
        // The listener is set before start(), so callbacks raised while starting reach this
        // object.
        this.measurement.listener = this;
        // The request must be a VideoRequest; any other type throws ClassCastException here.
        VideoRequest videoRequest = (VideoRequest) measurementRequest;
        VideoConfig videoConfig = videoRequest.config;
        MeasurementConfig measurementConfig = videoRequest.measurementConfig;
        this.measurement.measurementConfig = measurementConfig;
        this.measurement.setConfig(videoConfig);
        int[] bufferSizes = videoRequest.bufferSizes;
        // fall back to the configured buffer durations when the request has no complete set
        if (bufferSizes == null || bufferSizes.length != 4) {
            // Example: a null array or one of length 3 is replaced by all four SdkConfig values in
            // the order min, max, for playback, after rebuffer. A length-4 request array is used
            // unchanged.
            bufferSizes = new int[4];
            SdkConfig sdkConfig = ConfigManager.getInstance().config;
            bufferSizes[0] = sdkConfig.getMinBufferMs();
            bufferSizes[1] = sdkConfig.getMaxBufferMs();
            bufferSizes[2] = sdkConfig.getBufferForPlaybackMs();
            bufferSizes[3] = sdkConfig.getBufferForPlaybackAfterRebufferMs();
        }
        // Set before start() because a test such as ExoPlayerTest reads four entries from it in
        // prepare().
        this.measurement.bufferSizes = bufferSizes;
        this.measurement.start();
    }

    @Override
    public final void onUrlReady(String url) {
        this.stats.mediaUrl = url;
    }

    @Override
    public final void onMeasurementEnd() {
        finish();
    }

    @Override
    public final void onResultReady(VideoResultInfo videoResultInfo) {
        // Every scalar result field is copied into stats. The six full fields change only when
        // fullInfo is present; otherwise they keep whatever stats held before.
        this.stats.timestamp = videoResultInfo.timestamp;
        this.stats.initialBufferTime = videoResultInfo.initialBufferTime;
        this.stats.stallingRatio = videoResultInfo.stallingRatio;
        this.stats.networkType = videoResultInfo.networkType;
        this.stats.networkName = videoResultInfo.networkName;
        this.stats.carrier = videoResultInfo.carrier;
        this.stats.finished = videoResultInfo.finished;
        this.stats.bitrate = videoResultInfo.bitrate;
        this.stats.pauseTime = videoResultInfo.pauseTime;
        this.stats.seekTime = videoResultInfo.seekTime;
        this.stats.stallTime = videoResultInfo.stallTime;
        this.stats.connectionType = videoResultInfo.connectionType;
        this.stats.sourceUrl = videoResultInfo.sourceUrl;
        this.stats.deviceModel = videoResultInfo.deviceModel;
        this.stats.manufacturer = videoResultInfo.manufacturer;
        this.stats.totalTime = videoResultInfo.totalTime;
        this.stats.startTimestamp = videoResultInfo.startTimestamp;
        this.stats.playerVersion = videoResultInfo.playerVersion;
        this.stats.initialCode = videoResultInfo.initialCode;
        this.stats.finalCode = videoResultInfo.finalCode;
        this.stats.testId = videoResultInfo.testId;
        this.stats.videoCode = videoResultInfo.videoCode;
        this.stats.videoCodeProfile = videoResultInfo.videoCodeProfile;
        if (videoResultInfo.fullInfo != null) {
            this.stats.fullInitialBufferTime = videoResultInfo.fullInfo.initialBufferTime;
            this.stats.fullStallingRatio = videoResultInfo.fullInfo.stallingRatio;
            this.stats.fullPlayDuration = videoResultInfo.fullInfo.videoPlayDuration;
            this.stats.fullResolution = videoResultInfo.fullInfo.videoResolution;
            this.stats.fullVideoCode = videoResultInfo.fullInfo.videoCode;
            this.stats.fullVideoCodeProfile = videoResultInfo.fullInfo.videoCodeProfile;
        }
        this.stats.resolution = videoResultInfo.resolution;
        this.stats.duration = videoResultInfo.duration;
        this.stats.isError = videoResultInfo.isError;
        this.stats.quality = videoResultInfo.quality;
        // Tasks run only after stats is fully updated, so each one sees this result.
        for (TestTask testTask : this.listeners) {
            testTask.execute();
        }
    }

    /**
     * Integer codes 1 to 15 for video events, each equal to its index in VALUES plus one. The
     * protected constructor stops instances being created outside the package and subclasses.
     */
    public static final class VideoEventCode {
        public static final int BUFFER_START;
        public static final int EVENT_10;
        public static final int EVENT_14;
        public static final int EVENT_15;
        public static final int EVENT_6;
        public static final int EVENT_7;
        public static final int MEASUREMENT_END;
        public static final int PAUSED;
        public static final int PLAYBACK_STARTED;
        public static final int RESULT_READY;
        public static final int RESUMED;
        public static final int SEEK_END;
        public static final int STALL_END;
        public static final int STALL_START;
        private static final int[] VALUES;
        public static final int URL_READY;

        static {
            PLAYBACK_STARTED = 1;
            URL_READY = 2;
            MEASUREMENT_END = 3;
            RESULT_READY = 4;
            BUFFER_START = 5;
            EVENT_6 = 6;
            EVENT_7 = 7;
            STALL_START = 8;
            STALL_END = 9;
            EVENT_10 = 10;
            SEEK_END = 11;
            PAUSED = 12;
            RESUMED = 13;
            EVENT_14 = 14;
            EVENT_15 = 15;
            VALUES = new int[]{PLAYBACK_STARTED, URL_READY, MEASUREMENT_END, RESULT_READY, BUFFER_START, EVENT_6, EVENT_7, STALL_START, STALL_END, EVENT_10, SEEK_END, PAUSED, RESUMED, EVENT_14, EVENT_15};
        }

        protected VideoEventCode() {
        }
    }

    /**
     * These event callbacks do nothing here; the measured figures arrive through onResultReady().
     */
    @Override
    public final void onBufferStart() {
    }

    @Override
    public final void onStallStart() {
    }

    @Override
    public final void onStallEnd() {
    }

    @Override
    public final void onSeekEnd() {
    }

    @Override
    public final void onPlaybackPaused() {
    }

    @Override
    public final void onPlaybackResumed() {
    }

    @Override
    public final void onPositionUpdate(long position) {
        // Each update overwrites the shared marker, so it holds only the latest position.
        TimeMarker.CURRENT_TIME.value = position;
        TimeMarker marker = TimeMarker.CURRENT_TIME;
    }

    @Override
    public final void onPlaybackStarted() {
    }

    @Override
    public final MeasurementTypes.MeasurementType getType() {
        // The type comes from the VideoSettings given at construction, not from the request.
        return this.config.type;
    }

    @Override
    public final int getTimeout() {
        // A fixed timeout, independent of the request and the settings.
        return 2500;
    }
}
