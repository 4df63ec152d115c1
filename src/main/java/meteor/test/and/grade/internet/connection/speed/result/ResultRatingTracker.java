/*
 * Grades one SpeedTestResult against the overall requirements from AppConfigLoader. It also runs a
 * self-repeating task that re-formats the result's time and reports each change to the listener.
 * The constructor computes the overall rating and the per-metric ratings with their
 * PerformanceColors values and starts the refresh loop; stop is the only way to end it.
 */
package meteor.test.and.grade.internet.connection.speed.result;

import android.os.Handler;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.callback.MessageCallback;
import meteor.test.and.grade.internet.connection.speed.util.DateFormatter;
import meteor.test.and.grade.internet.connection.speed.util.PerformanceColors;
import meteor.test.and.grade.internet.connection.speed.ratings.AppConfigLoader;
import meteor.test.and.grade.internet.connection.speed.ratings.Rating;
import meteor.test.and.grade.internet.connection.speed.ratings.RatingRequirements;
import meteor.test.and.grade.internet.connection.speed.ratings.RatingThreshold;

public final class ResultRatingTracker {
    public Rating downloadRating;
    /**
     * Holds the PerformanceColors value for downloadRating; uploadScore and latencyScore hold the
     * same kind of value.
     */
    public int downloadScore;
    public Rating latencyRating;
    public int latencyScore;
    public Rating overallRating;
    /**
     * new Handler() binds to the constructing thread's Looper, so the tracker must be created on a
     * thread that has one.
     */
    Handler handler;
    Runnable refreshTask;
    public SpeedTestResult result;
    public MessageCallback listener;
    public boolean started;
    public int uploadScore;
    public Rating uploadRating;
    String currentValue;
    public String lastValue;
    private RatingRequirements performanceConfig;

    public ResultRatingTracker(SpeedTestResult speedTestResult) {
        lastValue = "";
        currentValue = "";
        handler = new Handler();
        started = false;
        downloadScore = 0;
        uploadScore = 0;
        latencyScore = 0;
        // Refreshes the formatted result time every 30 seconds and reports changes
        refreshTask =
                new Runnable() {
                    public final void run() {
                        currentValue = DateFormatter.format(result.timeMillis);
                        if (!currentValue.equals(lastValue)) {
                            lastValue = currentValue;
                            if (listener != null) {
                                listener.onMessage(lastValue);
                            }
                        }
                        // The task re-posts itself on every run, so the loop ends only through
                        // stop.
                        handler.postDelayed(refreshTask, 30000L);
                    }
                };
        result = speedTestResult;
        performanceConfig = AppConfigLoader.getOverallRequirements(Application.getInstance());
        // With no config or no result, the ratings stay null, the scores stay 0 and no refresh is
        // scheduled.
        if (performanceConfig == null || result == null) {
            return;
        }
        // Seeding lastValue means the first run reports nothing unless the formatted text has
        // already changed.
        lastValue = DateFormatter.format(result.timeMillis);
        handler.post(refreshTask);
        // The overall rating uses computeRating's strict all-metric test, while the per-metric
        // ratings below use getRatingForValue's inclusive comparisons, so the two can disagree.
        overallRating = AppConfigLoader.getOverallRating(Application.getInstance(), result);
        downloadRating =
                performanceConfig.getRatingForValue(result.downloadSpeedTrimmed, RatingThreshold.Metric.DOWNLOAD);
        downloadScore = PerformanceColors.INSTANCE.getColor(downloadRating);
        uploadRating =
                performanceConfig.getRatingForValue(result.uploadSpeedTrimmed, RatingThreshold.Metric.UPLOAD);
        uploadScore = PerformanceColors.INSTANCE.getColor(uploadRating);
        latencyRating =
                performanceConfig.getRatingForValue(result.minMedianLatency, RatingThreshold.Metric.LATENCY);
        latencyScore = PerformanceColors.INSTANCE.getColor(latencyRating);
    }

    public final void stop() {
        if (handler != null && refreshTask != null) {
            handler.removeCallbacks(refreshTask);
        }
    }
}
