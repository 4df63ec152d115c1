package meteor.test.and.grade.internet.connection.speed;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import meteor.test.and.grade.internet.connection.speed.result.SpeedTestResult;

/** Stores speed-test results as a finished test does, and waits for the app's background work. */
final class StoredResults {
    private StoredResults() {
    }

    /** Results of earlier tests stay in the database that the app keeps open; each test starts empty. */
    static void clear() {
        SpeedTestDatabase database = SpeedTestDatabase.getInstance(RuntimeEnvironment.getApplication());
        for (SpeedTestResult result : database.speedTestDao().getSince(0)) {
            database.speedTestDao().delete(result);
        }
    }

    static SpeedTestResult store(String name, long timeMillis, long latency, long download, long upload,
            double latitude, double longitude, int connectionType) {
        SpeedTestResult result = new SpeedTestResult();
        result.name = name;
        result.timeMillis = timeMillis;
        result.minMedianLatency = latency;
        result.downloadSpeedTrimmed = download;
        result.uploadSpeedTrimmed = upload;
        result.latitude = latitude;
        result.longitude = longitude;
        result.networkConnectionType = connectionType;
        // insert returns the row id as a long. It is narrowed to int to fit the field, so ids
        // above Integer.MAX_VALUE would wrap.
        result.id = (int) SpeedTestDatabase.getInstance(RuntimeEnvironment.getApplication()).speedTestDao().insert(result);
        return result;
    }

    /**
     * Polls for up to 10 seconds. Each round advances the main looper 50 ms and sleeps 20 ms of
     * real time, so both posted and background work can progress. Exceptions from the condition
     * propagate, and a timeout throws AssertionError.
     */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
