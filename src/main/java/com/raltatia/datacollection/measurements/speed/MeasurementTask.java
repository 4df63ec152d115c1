package com.raltatia.datacollection.measurements.speed;

import com.raltatia.datacollection.configurations.ConfigManager;
import com.raltatia.datacollection.fields.DnsResolver;
import com.raltatia.datacollection.fields.TrafficStatsReader;

import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One stage of a speed test. It runs on threads of its own for at most its limit in ms, reports
 * its progress to the owner and ends once: advance when it ran, onStop when it failed. Times are
 * taken from System.nanoTime, which moves on its own on every host.
 */
public abstract class MeasurementTask {
    /** How often a running transfer reports, in ms. */
    static final long REPORT_INTERVAL_MILLIS = 100;

    protected static final Random random = new Random();

    public TestStageListener owner;
    public SpeedMeasurementResult result;
    public CyclicBarrier barrier;
    protected TestStageType stage;
    protected final ConfigManager bufferKey;
    protected final int threadCount;
    protected final long limit;
    protected final TrafficStatsReader codec = new TrafficStatsReader();
    /**
     * Set once, by whichever thread first receives data.
     */
    protected final AtomicBoolean firstSeen = new AtomicBoolean(false);
    protected final AtomicBoolean trafficStarted = new AtomicBoolean(false);
    /**
     * volatile so worker threads see the stop without a lock.
     */
    protected volatile boolean stopped;
    protected long bytesSent;
    protected long totalBytes;
    protected long startTime;
    protected long lastTime;
    protected long lastReportTime;
    protected long monitorStart;

    private final List<Thread> threads = new CopyOnWriteArrayList<>();
    /**
     * Makes sure advance or onStop is called only once in total.
     */
    private final AtomicBoolean ended = new AtomicBoolean(false);
    private Timer reporter;

    protected MeasurementTask(long limit, int threadCount, ConfigManager config) {
        this.limit = limit;
        // At least one thread: 0 or -2 gives 1.
        this.threadCount = Math.max(1, threadCount);
        this.bufferKey = config;
    }

    /** Elapsed time in ms. */
    public static long now() {
        // 1,500,000,000 ns gives 1500 ms. Only differences between two readings have meaning.
        return System.nanoTime() / 1000000L;
    }

    /**
     * Runs the stage off the caller's thread.
     */
    public void start(final SpeedMeasurementResult result) {
        this.result = result;
        // Set again by enterStage when the stage actually begins.
        startTime = now();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                execute(result);
            }
        }, getClass().getSimpleName());
        thread.start();
    }

    public abstract void execute(SpeedMeasurementResult out);

    public int getThreadCount() {
        return threadCount;
    }

    protected final TestStageType createStage(TestStageType type) {
        return type;
    }

    protected final void enterStage(TestStageType type, SpeedMeasurementResult out) {
        stage = type;
        startTime = now();
        if (type == TestStageType.DOWNLOAD) {
            out.downloadThreads = threadCount;
        } else if (type == TestStageType.UPLOAD) {
            out.uploadThreads = threadCount;
        }
    }

    /** True while the stage of this type runs and its time limit hasn't passed. */
    protected final boolean isInStage(TestStageType type) {
        // All three must hold: same stage, not stopped, and limit not reached.
        return stage == type && !stopped && !limitReached();
    }

    protected final boolean limitReached() {
        // With limit 10000 and startTime 5000, the limit is reached from 15000 on.
        return now() - startTime >= limit;
    }

    protected final void trackThread(Thread thread) {
        threads.add(thread);
    }

    /**
     * Reports the progress every REPORT_INTERVAL_MILLIS, and ends the stage when its limit is
     * reached even if no data moves.
     */
    protected final void startReporting() {
        // A daemon timer, so it never keeps the process alive.
        reporter = new Timer("SpeedTestReporter", true);
        reporter.schedule(new TimerTask() {
            @Override
            public void run() {
                // Each tick reports progress, or ends the stage once the limit is reached.
                finish();
            }
        }, REPORT_INTERVAL_MILLIS, REPORT_INTERVAL_MILLIS);
    }

    protected final void resolveHost(String url, DnsResolver.Callback callback) {
        DnsResolver.resolve(url, callback);
    }

    /** Ends the stage as failed. */
    protected final void fail() {
        // The first of fail or abort to get here wins; later calls do nothing.
        if (ended.compareAndSet(false, true)) {
            stopThreads();
            owner.onStop(result);
        }
    }

    public final boolean usesOsTraffic() {
        return codec.isTrafficSupported();
    }

    /**
     * Ends the stage once its limit is reached; before that it reports the progress.
     */
    protected final void finish() {
        if (limitReached()) {
            abort();
        } else if (!ended.get()) {
            owner.onUpdate(result);
        }
    }

    /** Ends the stage now, with what it measured. */
    protected final void abort() {
        if (ended.compareAndSet(false, true)) {
            stopThreads();
            owner.advance(result);
        }
    }

    /** The first data moved: the owner moves on to the stage's running state. */
    protected final void startTransfer() {
        owner.onStageFinished(result);
    }

    protected final void updateTransfer() {
        owner.onUpdate(result);
    }

    /** Called on each worker just before it starts writing: reports count from then on. */
    public void beforeWrite() {
        lastReportTime = now();
    }

    /**
     * Uses the same lock as the subclasses' synchronized (this) blocks around totalBytes.
     */
    protected final synchronized void recordTraffic(long bytes) {
        totalBytes += bytes;
    }

    private void stopThreads() {
        // stopped is set before the interrupts, so workers also stop at their next isInStage
        // check.
        stopped = true;
        if (reporter != null) {
            reporter.cancel();
        }
        for (Thread thread : threads) {
            thread.interrupt();
        }
    }

    public interface TestStageListener {
        void onStageFinished(SpeedMeasurementResult result);

        void advance(SpeedMeasurementResult result);

        void onUpdate(SpeedMeasurementResult result);

        void onStop(SpeedMeasurementResult result);
    }

    public enum TestStageType {
        STANDARD,
        LATENCY,
        DOWNLOAD,
        UPLOAD
    }
}
