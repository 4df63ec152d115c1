/*
 * Runs a background thread that takes a baseline byte count from a TrafficStatsReader. It then
 * repeatedly subtracts that baseline from fresh snapshots with Util.diff and passes each
 * difference to the TrafficSampleListener. start only creates a thread when isStopped finds none,
 * or finds the current one interrupted.
 */
package com.raltatia.datacollection.fields;

/**
 * Periodically samples the app traffic and reports
 * the difference to the first snapshot taken.
 */
public final class TrafficStatsMonitor {

    public Thread thread;
    TrafficStatsReader stats;
    TrafficSampleListener listener;
    /**
     * Pause between samples in milliseconds, fixed at 30 by the constructor.
     */
    long intervalMs;

    private TrafficStatsMonitor(TrafficStatsReader reader,
                                TrafficSampleListener listener) {

        this.stats = reader;
        this.listener = listener;
        this.intervalMs = 30;
    }

    /**
     * The byte argument is not read; this constructor only delegates to the private one.
     */
    public TrafficStatsMonitor(TrafficStatsReader reader,
                               TrafficSampleListener listener,
                               byte ignored) {
        this(reader, listener);
    }


    public final void start() {
        if (isStopped()) {

            thread = new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Taken once per thread, so every later sample is relative to the
                            // moment the thread started.
                            LongPair baseline = stats.getSnapshot();

                            while (!Thread.currentThread().isInterrupted()) {
                                // For example, a baseline of (1000, 200) and a snapshot of (5000,
                                // 700) give a sample of (4000, 500).
                                LongPair sample = Util.diff(baseline, stats.getSnapshot());
                                String formatted = Util.formatTraffic(sample);
                                listener.onSample(sample);
                                // If the sleep is interrupted, sleepQuietly re-sets the interrupt
                                // flag, so the loop condition ends the thread.
                                Util.sleepQuietly(intervalMs);
                            }
                        }
                    }
            );

            thread.setName("TRAFFIC-STATS-THREAD");
            thread.start();
        }
    }

    private boolean isStopped() {
        return thread == null || thread.isInterrupted();
    }
}
