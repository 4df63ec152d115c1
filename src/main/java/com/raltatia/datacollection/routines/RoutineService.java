package com.raltatia.datacollection.routines;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.raltatia.datacollection.configurations.ConfigManager;
import com.raltatia.datacollection.configurations.MeasurementConfig;
import com.raltatia.datacollection.configurations.SdkConfig;
import com.raltatia.datacollection.measurements.MeasurementRequest;
import com.raltatia.datacollection.measurements.MeasurementRunner;
import com.raltatia.datacollection.measurements.MeasurementStore;
import com.raltatia.datacollection.measurements.MeasurementTypes;
import com.raltatia.datacollection.measurements.VideoRequest;
import com.raltatia.datacollection.measurements.cellinfo.IntensiveDataTransferMeasurement;
import com.raltatia.datacollection.measurements.cellinfo.WifiScanMeasurement;
import com.raltatia.datacollection.measurements.video.VideoConfig;
import com.raltatia.datacollection.schedules.ScheduleConstraints;
import com.raltatia.datacollection.threading.MeasurementExecutor;
import com.raltatia.datacollection.upload.ScheduledUploader;

import java.util.concurrent.locks.ReentrantLock;

/**
 * The collection schedule: at the chosen speed a round stores one core row, scans Wi-Fi, starts
 * the video test that the config names and then uploads what is due. Speed 1 runs a round every
 * two hours, 2 every hour, 4 every quarter hour; 0 stops the rounds.
 */
public final class RoutineService {
    /**
     * One hour in milliseconds, 3,600,000.
     */
    private static final long HOUR = 60L * 60 * 1000;

    /**
     * Posts run on the main thread. The round runnable only hands the work to the executor and
     * reposts itself, so the main thread never runs a round.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Fair, so rounds that are waiting get the lock in the order they asked for it.
     */
    private static final ReentrantLock roundLock = new ReentrantLock(true);
    /**
     * Written under the class lock in schedule and read by the main-thread runnable without that
     * lock.
     */
    private static volatile int speed;

    private static final Runnable round = new Runnable() {
        @Override
        public void run() {
            MeasurementExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    runRound();
                }
            });
            // Speed is reread on every run, so once it drops to 0 the chain of posts ends after
            // this run.
            if (speed > 0) {
                handler.postDelayed(this, intervalFor(speed));
            }
        }
    };

    private RoutineService() {
    }

    public static synchronized void schedule(Context context, int collectionSpeed) {
        // Clears any queued run first so that only one chain of posts exists. Without this, each
        // call would add a chain and rounds would come faster than the interval.
        handler.removeCallbacks(round);
        speed = collectionSpeed;
        if (collectionSpeed > 0) {
            handler.post(round);
        }
    }

    public static boolean isScheduled() {
        return speed > 0;
    }

    /**
     * A significant change of place and time is worth a round of its own while collection runs.
     */
    public static void triggerEvent(ScheduleConstraints event) {
        if (event == ScheduleConstraints.SIGNIFICANT_LOCATION_AND_TIME_CHANGE && isScheduled()) {
            // Removing first restarts the interval from this round instead of starting a second
            // chain next to the first.
            handler.removeCallbacks(round);
            handler.post(round);
        }
    }

    /**
     * Speed 4 or more gives 15 minutes, 2 or 3 gives an hour, and anything lower gives two hours.
     * For example, speed 3 gives 3,600,000 ms.
     */
    static long intervalFor(int collectionSpeed) {
        if (collectionSpeed >= 4) {
            return HOUR / 4;
        }
        return collectionSpeed >= 2 ? HOUR : 2 * HOUR;
    }

    /**
     * One round, on the calling thread. A round that comes while another runs (a location trigger,
     * a new speed) waits for it, in the order they come: the upload checks keep their state in
     * static fields, and two rounds side by side would both find the daily report due.
     */
    public static void runRound() {
        // Taken before any work. The finally block releases it even when a step throws.
        roundLock.lock();
        try {
            ContentValues row = MeasurementRunner.collectCore(new ContentValues(), null);
            MeasurementStore.getInstance().insert(MeasurementTypes.MeasurementType.CORE.tableName, row);
            MeasurementRequest scan = new MeasurementRequest("schedule", MeasurementTypes.MeasurementType.WIFI_SCAN,
                    WifiScanMeasurement.getInstance(), true);
            scan.repeat = true;
            scan.measurement.prepare();
            scan.measurement.perform(scan);
            // Uploads come last, after this round's core row has been stored.
            runConfiguredVideoTest();
            ScheduledUploader.runScheduled();
        } finally {
            roundLock.unlock();
        }
    }

    /** The video test that the config names, unless a data-heavy test is still running. */
    private static void runConfiguredVideoTest() {
        SdkConfig config = ConfigManager.getInstance().config;
        MeasurementTypes.MeasurementType type = config.getVideoTest();
        // Performed on this thread with no request. Only its reported state is read.
        IntensiveDataTransferMeasurement transfer = new IntensiveDataTransferMeasurement();
        transfer.perform(null);
        // A null type means the config names no video test. The test starts only while the
        // transfer state reports OFF.
        if (type != null && transfer.getResult().getScheduleConstraints() == ScheduleConstraints.INTENSIVE_DATA_TRANSFER_OFF) {
            new MeasurementRunner().start(new VideoRequest("schedule", type,
                    VideoConfig.from(config, config.getVideoQuality(), config.getVideoPlayMillis()),
                    new MeasurementConfig(String.valueOf(config.getId()))));
        }
    }
}
