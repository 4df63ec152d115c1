package com.raltatia.datacollection.measurements.video;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.configurations.MeasurementConfig;
import com.raltatia.datacollection.fields.NetworkStateProvider;
import com.raltatia.datacollection.fields.NetworkTypeInfo;
import com.raltatia.datacollection.measurements.MeasurementRequest;
import com.raltatia.datacollection.measurements.MeasurementTypes;
import com.raltatia.datacollection.measurements.results.Measurement;
import com.raltatia.datacollection.schedules.monitors.IntensiveDataTransferReceiver;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A video test: finds the media of the configured quality on the configured page, plays it muted
 * for the configured time with the subclass's player, and reports what the playback was like:
 * the time to the first frame, stalls, pauses and seeks, and the media's bitrate and resolution
 * where the player tells them. The test ends when the time is up, or earlier when the player
 * completes, fails or is released; a page without media ends it as an error.
 */
public abstract class AbstractVideoMeasurement extends IntensiveTransferStopper {
    MeasurementEventListener listener;
    MeasurementConfig measurementConfig;
    int[] bufferSizes;
    Boolean seeking;
    long seekCount;
    long seekTime;
    long totalSeekTime;

    private VideoConfig config;
    private String sourceUrl;
    private final Map<String, Object> events = new LinkedHashMap<>();
    /**
     * Makes sure end() reports only once, though the timer thread, player callbacks and fetch
     * failure may all reach it.
     */
    private final AtomicBoolean reported = new AtomicBoolean(false);
    private Timer endTimer;
    private long begin;
    /**
     * Stays -1 until start() runs.
     */
    private long startTimestamp = -1;
    private long firstFrameTime;
    private long playStart;
    private long pauseStart;
    private long pauseTime;
    private long stallStart;
    private long stallTime;
    private int bufferedPercentage;
    /**
     * Stays -1 until the player reports it.
     */
    private long duration = -1;
    private long bitrate = -1;
    private int videoHeight;

    public abstract void pause();

    public abstract void resume();

    public abstract void prepare(MediaSource mediaSource);

    public abstract long getDuration();

    public abstract long getCurrentPosition();

    abstract void release();

    @Override
    public final void perform(MeasurementRequest request) {
        start();
    }

    /** The type of the test that reports this playback. */
    @Override
    public final MeasurementTypes.MeasurementType getType() {
        // Null when the listener is not a Measurement.
        return listener instanceof Measurement ? ((Measurement) listener).getType() : null;
    }

    @Override
    public final int getTimeout() {
        return (int) config.playMillis;
    }

    public final void setConfig(VideoConfig videoConfig) {
        this.config = videoConfig;
    }

    /**
     * Runs the test on the calling thread up to the start of playback; the rest follows the
     * player's callbacks and the end timer.
     */
    public final void start() {
        // Cleared so the same instance can run and report again.
        reported.set(false);
        // Marks the start of data-heavy work; end() calls stop() to mark its end.
        AppContext.context.sendBroadcast(new Intent(AppContext.context, IntensiveDataTransferReceiver.class)
                .setAction(IntensiveDataTransferReceiver.ACTION_ON));
        // Uptime clocks the durations and wall time stamps the report, so a clock change does not
        // skew the durations.
        begin = SystemClock.uptimeMillis();
        startTimestamp = System.currentTimeMillis();
        new QualityUrlExtractor(new NetworkStateProvider(AppContext.context), config.quality)
                .fetch(config.pageId, config.urlFormat, new ResultListener() {
                    @Override
                    public void onFailure() {
                        // A page without media is reported as an error; no timer is made and no
                        // player is prepared.
                        end(true);
                    }

                    @Override
                    public void onSuccess(MediaSource mediaSource) {
                        // The timer thread calls end(false), so end() may run off the main thread.
                        endTimer = new Timer("video-test");
                        endTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                end(false);
                            }
                        }, config.playMillis);
                        // Scheduled before prepare, so playMillis includes the initial buffering.
                        prepare(mediaSource);
                    }
                });
    }

    final void setSourceUrl(String url) {
        this.sourceUrl = url;
        listener.onUrlReady(url);
    }

    final boolean runsOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    final void recordEvent(String name, Integer value) {
        events.put(name, value);
    }

    final void logEvent(String name, VideoEvents.Extra[] extras) {
        events.put(name, extras);
    }

    final void startTimers() {
        // begin is 0 after end(), so buffering in a new playback takes a fresh start time.
        if (begin == 0) {
            begin = SystemClock.uptimeMillis();
        }
        listener.onBufferStart();
    }

    final void startPlayTimer() {
        playStart = SystemClock.uptimeMillis();
        listener.onPlaybackStarted();
    }

    final void pauseTimers() {
        // Repeated pauses keep the first pause's start time.
        if (pauseStart == 0) {
            pauseStart = SystemClock.uptimeMillis();
            listener.onPlaybackPaused();
        }
    }

    final void resumeTimers() {
        if (pauseStart != 0) {
            // A pause still open when the test ends is not added.
            pauseTime += SystemClock.uptimeMillis() - pauseStart;
            pauseStart = 0;
            listener.onPlaybackResumed();
        }
    }

    final void onFirstFrame() {
        // Only the first frame counts; later calls change nothing.
        if (firstFrameTime == 0) {
            firstFrameTime = SystemClock.uptimeMillis();
        }
    }

    /** A buffering after the first frame is a stall. */
    final void startBuffering() {
        // Buffering before the first frame is initial loading, not a stall. A second start while
        // stalled is ignored.
        if (firstFrameTime != 0 && stallStart == 0) {
            stallStart = SystemClock.uptimeMillis();
            listener.onStallStart();
        }
    }

    final void endBuffering() {
        if (stallStart != 0) {
            stallTime += SystemClock.uptimeMillis() - stallStart;
            stallStart = 0;
            listener.onStallEnd();
        }
        // The end of buffering also counts as the first frame, if none was reported yet.
        onFirstFrame();
    }

    final void updateBufferedPercentage(int percentage) {
        bufferedPercentage = percentage;
        listener.onPositionUpdate(getCurrentPosition());
    }

    final void setDuration(long duration) {
        this.duration = duration;
    }

    final void setBitrate(long bitrate) {
        this.bitrate = bitrate;
    }

    final void setVideoSize(int width, int height) {
        // Only the height is kept, as the reported resolution: 720 for 1280x720.
        this.videoHeight = height;
    }

    final void afterSeek() {
        // Only the current seek's time is cleared; totalSeekTime is what gets reported.
        seekTime = 0;
    }

    /**
     * The player's part of the test is over: a playback that was under way ends the test with
     * what it measured; then the player's figures start afresh.
     */
    final void resetStats() {
        // begin is non-zero only while a playback is under way. The reported check keeps a second
        // report out.
        if (begin != 0 && !reported.get()) {
            end(false);
        }
        firstFrameTime = 0;
        playStart = 0;
        pauseStart = 0;
        stallStart = 0;
        bufferedPercentage = 0;
    }

    /** Reports the result once, releases the player and tells the listener that the test ended. */
    private void end(boolean error) {
        // Checks and claims in one step, so two threads cannot both report.
        if (reported.getAndSet(true)) {
            return;
        }
        if (endTimer != null) {
            endTimer.cancel();
        }
        long now = SystemClock.uptimeMillis();
        // A stall still open is closed at the end time.
        if (stallStart != 0) {
            stallTime += now - stallStart;
        }
        VideoResultInfo info = new VideoResultInfo();
        info.timestamp = System.currentTimeMillis();
        info.startTimestamp = startTimestamp;
        info.sourceUrl = sourceUrl;
        // No frame at all counts as an error, even without the error flag.
        info.isError = error || firstFrameTime == 0;
        info.finished = !info.isError && playStart != 0;
        // For example, begin 1000 and first frame 1800 give 800 ms.
        info.initialBufferTime = firstFrameTime != 0 ? firstFrameTime - begin : -1;
        info.stallTime = stallTime;
        info.pauseTime = pauseTime;
        info.seekTime = totalSeekTime;
        info.totalTime = now - begin;
        // The time since play started, with stalls taken out.
        long played = playStart != 0 ? now - playStart - stallTime : 0;
        // Integer percent of stall in play plus stall. For example, 10000 ms since play started
        // with 2000 ms of stall gives 8000 played and 2000*100/10000 = 20. It is -1 when nothing
        // was played.
        info.stallingRatio = played > 0 ? stallTime * 100 / (played + stallTime) : -1;
        info.duration = duration;
        info.bitrate = bitrate;
        info.resolution = videoHeight;
        info.quality = config.quality;
        info.deviceModel = Build.MODEL;
        info.manufacturer = Build.MANUFACTURER;
        info.playerVersion = getClass().getSimpleName();
        // Empty when no measurement config was set.
        info.testId = measurementConfig != null ? measurementConfig.testId : "";
        NetworkTypeInfo network = new NetworkStateProvider(AppContext.context).getNetworkTypeInfo();
        // Network types other than Wi-Fi and mobile are reported as UNKNOWN.
        info.connectionType = network.type == ConnectivityManager.TYPE_WIFI ? "WIFI"
                : network.type == ConnectivityManager.TYPE_MOBILE ? "MOBILE" : "UNKNOWN";
        TelephonyManager telephony = (TelephonyManager) AppContext.context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without the telephony service, carrier and network name stay unset.
        if (telephony != null) {
            info.carrier = telephony.getSimOperatorName();
            info.networkName = telephony.getNetworkOperatorName();
        }
        // The result goes out before the player is released and before onMeasurementEnd.
        listener.onResultReady(info);
        release();
        // With begin at 0, a later resetStats does not report again, and startTimers takes a fresh
        // begin.
        begin = 0;
        // the data-heavy part is over
        stop();
        listener.onMeasurementEnd();
    }
}
