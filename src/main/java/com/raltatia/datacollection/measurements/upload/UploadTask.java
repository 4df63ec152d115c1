/*
 * Drives the upload stage of a speed test: execute picks an endpoint, then starts worker threads
 * that each stream random bytes through uploadLoop on their own connection, plus a traffic-monitor
 * thread in OS-traffic mode. All threads wait at one shared CyclicBarrier so they begin together.
 * In own-count mode uploadLoop sums the bytes written by every worker and reports buffer time and
 * size every 30 ms. In OS-traffic mode monitorTraffic samples codec snapshots and reports upload
 * time and size instead. The shared stopped flag, interrupts and the stage check end every loop.
 */
package com.raltatia.datacollection.measurements.upload;

import com.raltatia.datacollection.configurations.ConfigManager;
import com.raltatia.datacollection.fields.LongPair;
import com.raltatia.datacollection.fields.Util;
import com.raltatia.datacollection.measurements.speed.MeasurementTask;
import com.raltatia.datacollection.measurements.speed.PayloadSource;
import com.raltatia.datacollection.measurements.speed.SpeedMeasurementResult;
import com.raltatia.datacollection.measurements.speed.UploadEndpoint;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

public final class UploadTask extends MeasurementTask {
    /**
     * Body of the monitor thread: it waits at the barrier with the workers, then samples traffic.
     * On interrupt or a broken barrier it restores the interrupt flag and ends without monitoring.
     */
    private Runnable trafficRunnable = new Runnable() {
        public final void run() {
            try {
                UploadTask.this.barrier.await();
                UploadTask.this.monitorTraffic();
            } catch (InterruptedException | BrokenBarrierException ignored) {
                Thread.currentThread().interrupt();
            }
        }
    };

    /**
     * Supplies the upload endpoint; findEndpoint is asked at execute time with the config and the
     * host results.
     */
    private ResultBuffer telephonyInfo;

    public UploadTask(long durationMs, int threadCount, ConfigManager bufferKey, ResultBuffer telephonyInfo) {
        super(durationMs, threadCount, bufferKey);
        this.telephonyInfo = telephonyInfo;
        this.stage = createStage(TestStageType.UPLOAD);
    }

    @Override
    public final void execute(SpeedMeasurementResult out) {
        // Entering UPLOAD first matters because uploadLoop aborts as soon as isInStage(UPLOAD) is
        // false.
        enterStage(TestStageType.UPLOAD, out);

        int threadCount = getThreadCount();

        // A new barrier is built on each run, sized by getThreadCount, which adds one party for
        // the monitor thread in OS-traffic mode.
        barrier = new CyclicBarrier(threadCount);
        UploadEndpoint endpoint = telephonyInfo.findEndpoint(bufferKey, this.result.hostResults);

        // Without an endpoint no thread is started and the task fails.
        if (endpoint != null) {
            out.uploadCdnName = endpoint.getCdnName();
            // Records how speed is measured: by OS counters when usesOsTraffic is true, otherwise
            // by the bytes this task writes itself.
            result.trafficType = usesOsTraffic() ? SpeedMeasurementResult.TrafficType.OS_TRAFFIC
                    : SpeedMeasurementResult.TrafficType.SENT_TO_BUFFER_OR_REC_FROM_BUFFER;

            for (int i = 0; i < this.threadCount; i++) {
                Runnable runnable = new UploadWorker(this, endpoint, result);
                Thread thread = new Thread(runnable);
                thread.setName("UPLOAD-THREAD-" + i);
                trackThread(thread);
                thread.start();
            }

            if (usesOsTraffic()) {
                Runnable runnable = trafficRunnable;
                Thread thread = new Thread(runnable);
                thread.setName("UPLOAD-DATATRAFFIC-THREAD");
                trackThread(thread);
                thread.start();
            }

            startReporting();

            // The host is resolved after the threads are running; HostCallback stores ip and host
            // only on success.
            resolveHost(endpoint.getHost(), new HostCallback(this));
        } else {
            fail();
        }
    }

    @Override
    public final int getThreadCount() {
        // The monitor thread is counted as one extra thread, e.g. 4 from the superclass give 5 in
        // OS-traffic mode.
        return super.getThreadCount() + (usesOsTraffic() ? 1 : 0);
    }

    /**
     * Synchronized because every worker thread adds to the same bytesSent counter.
     */
    private synchronized void addBytesSent(long count) {
        bytesSent += count;
    }

    /**
     * Run by each worker: writes the same random buffer again and again until interrupted,
     * stopped, or the task leaves the UPLOAD stage. bufferSize is only the starting size.
     */
    final void uploadLoop(DataOutputStream outputStream, int bufferSize, SpeedMeasurementResult out) throws IOException {
        byte[] buffer = randomBuffer(bufferSize);

        while (!(Thread.currentThread().isInterrupted() || stopped)) {
            outputStream.write(buffer);

            addBytesSent(buffer.length);

            long now = now();

            // getAndSet lets at most one write across all workers take this branch, which sets
            // time-to-first-byte and starts the buffer clock at lastTime.
            boolean firstBytes = !firstSeen.getAndSet(true)
                    && !stopped;

            if (firstBytes) {
                result.uploadTts = now - startTime;
                lastTime = now;
                Long startUpload = lastTime;
                // In own-count mode the transfer measurement starts at the first write; in
                // OS-traffic mode monitorTraffic starts it instead.
                if (!usesOsTraffic()) {
                    refreshState();
                }
            }

            // Reports at most once per 30 ms and never on the first-bytes write.
            boolean timeToReport = !firstBytes
                    && now - lastReportTime > 30L
                    && !stopped;

            if (timeToReport) {
                lastReportTime = now();
                // Buffer time runs from the first write; size is the total bytes written by all
                // workers so far.
                result.setUploadBufferTime(now - lastTime);
                result.setUploadBufferSize(bytesSent);
                // The stage is checked against its limit here only when this task counts its own
                // bytes. In OS-traffic mode the monitor does it.
                if (result.uploadBufferTime >= 1L
                        && !usesOsTraffic()) {
                    finish();
                }
            }

            // adapt the buffer size to the measured upload speed
            if (!usesOsTraffic()) {
                int newBufferSize = bufferSize;

                long bestUploadSpeed = out.getUploadSpeedEstimate();

                // The speed estimate picks a buffer size, and below 1 MiB a size is only raised:
                // an estimate of 600 with a 65536 buffer gives 262144, while 600 with a 524288
                // buffer falls through to the last branch and keeps 524288. An estimate of 1 or
                // less changes nothing.
                if (bestUploadSpeed > 10000L) {
                    newBufferSize = 1048576;
                } else if (bestUploadSpeed > 1000L
                        && bufferSize < 524288) {
                    newBufferSize = 524288;
                } else if (bestUploadSpeed > 500L
                        && bufferSize < 262144) {
                    newBufferSize = 262144;
                } else if (bestUploadSpeed > 250L
                        && bufferSize < 131072) {
                    newBufferSize = 131072;
                } else if (bestUploadSpeed > 125L
                        && bufferSize < 65536) {
                    newBufferSize = 65536;
                } else if (bestUploadSpeed > 50L
                        && bufferSize < 32768) {
                    newBufferSize = 32768;
                } else if (bestUploadSpeed > 10L
                        && bufferSize < 16384) {
                    newBufferSize = 16384;
                } else if (bestUploadSpeed > 1L) {
                    newBufferSize = Math.max(bufferSize, 8192);
                }

                // A new random buffer is allocated only when the size actually changes.
                if (bufferSize != newBufferSize) {
                    bufferSize = newBufferSize;
                    buffer = randomBuffer(bufferSize);
                }
            }

            // Leaving the UPLOAD stage aborts the task and ends this worker's loop.
            if (!isInStage(TestStageType.UPLOAD)) {
                abort();
                break;
            }
        }
    }

    static DataOutputStream openOutput(HttpURLConnection connection) throws IOException {
        OutputStream output = connection.getOutputStream();
        return new DataOutputStream(output);
    }

    /**
     * Endpoints that are PayloadSources get their payload written before the random data, encoded
     * with the platform default charset.
     */
    static void writePayload(UploadEndpoint endpoint, DataOutputStream outputStream) throws IOException {
        boolean isPayloadSource = endpoint instanceof PayloadSource;
        if (isPayloadSource) {
            outputStream.write(((PayloadSource) endpoint).getPayload().getBytes());
        }
    }

    /**
     * The chunk length equals the starting buffer size; this has to run before the output stream
     * is opened, since HttpURLConnection rejects the setting once connected.
     */
    static void setChunkedMode(UploadEndpoint endpoint, HttpURLConnection connection, int bufferSize) {
        boolean isChunkedPayload = endpoint instanceof ChunkedPayload;
        if (isChunkedPayload) {
            connection.setChunkedStreamingMode(bufferSize);
        }
    }

    /**
     * Fills a new array of the given size from the shared random generator; its content is only
     * bytes to send.
     */
    private static byte[] randomBuffer(int bufferSize) {
        byte[] buffer = new byte[bufferSize];
        random.nextBytes(buffer);
        return buffer;
    }

    private void refreshState() {
        startTransfer();
        updateTransfer();
    }

    /**
     * Runs on the monitor thread in OS-traffic mode. Each time more than 30 ms have passed, it
     * diffs two codec snapshots, records the second element of the difference, and reports upload
     * time and size from totalBytes. Because timeMillisBefore starts at 0, the first pass samples
     * at once.
     */
    final public void monitorTraffic() {
        LongPair trafficTargetSentBefore = codec.getSnapshot();
        long timeMillisBefore = 0L;
        while (!(Thread.currentThread().isInterrupted() || stopped)) {
            long timeMillisNow = now();
            boolean trafficPeriodEnded = timeMillisNow > timeMillisBefore + 30L;
            if (trafficPeriodEnded) {
                LongPair trafficTargetSentNow = codec.getSnapshot();
                LongPair diff = Util.diff(trafficTargetSentBefore, trafficTargetSentNow);
                recordTraffic(diff.second);

                // Only the first sample sets monitorStart and starts the transfer; every later one
                // reports, e.g. a sample 150 ms after monitorStart sets uploadTime to 150.
                boolean firstBytes = !trafficStarted.getAndSet(true)
                        && !stopped;

                if (firstBytes) {
                    monitorStart = timeMillisNow;
                    // start measuring traffic
                    refreshState();
                }


                boolean timeToReport = !firstBytes;
                if (timeToReport) {
                    lastReportTime = now();
                    result.setUploadTime(timeMillisNow - monitorStart);
                    result.setUploadSize(totalBytes);
                    if (result.uploadTime >= 1L) {
                        finish();
                    }
                }
                // Time and snapshot advance together only after a sampled period, so each diff
                // covers exactly one period.
                timeMillisBefore = timeMillisNow;
                trafficTargetSentBefore = trafficTargetSentNow;
            }
        }
    }
}
