package com.raltatia.datacollection.measurements.speed;

import com.raltatia.datacollection.configurations.ConfigManager;
import com.raltatia.datacollection.configurations.ServerConfig;
import com.raltatia.datacollection.configurations.StageConfig;
import com.raltatia.datacollection.fields.DnsResolver;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The download stage: its threads read from the first download server of the standard test until
 * the stage's time limit, and the bytes read and the time taken are sampled every 30 ms or more.
 * The stage fails when no server is configured or no byte arrives.
 */
public final class DownloadTask extends MeasurementTask {
    /**
     * At most 64 * 1024 = 65536 bytes per read.
     */
    static final int BUFFER_SIZE = 64 * 1024;

    public DownloadTask(long durationMs, int threadCount, ConfigManager config) {
        super(durationMs, threadCount, config);
        this.stage = createStage(TestStageType.DOWNLOAD);
    }

    @Override
    public final void execute(final SpeedMeasurementResult out) {
        enterStage(TestStageType.DOWNLOAD, out);
        // The server is the first one of the first DOWNLOAD stage with servers in the STANDARD
        // test.
        final ServerConfig server = findServer();
        if (server == null) {
            fail();
            return;
        }
        out.downloadCdnName = server.name;
        result.trafficType = SpeedMeasurementResult.TrafficType.SENT_TO_BUFFER_OR_REC_FROM_BUFFER;
        for (int i = 0; i < threadCount; i++) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    download(server.url, out);
                }
            }, "DOWNLOAD-THREAD-" + i);
            // Tracked threads are interrupted when the stage ends.
            trackThread(thread);
            thread.start();
        }
        // Reporting starts after the threads, so the limit ends the stage even if no byte arrives.
        startReporting();
        // The DNS lookup runs alongside the transfer. An error leaves downloadIp and downloadHost
        // as they were.
        resolveHost(server.url, new DnsResolver.Callback() {
            @Override
            public void onResult(String address, String fqdn) {
                out.downloadIp = address;
                out.downloadHost = fqdn;
            }

            @Override
            public void onError() {
            }
        });
    }

    private ServerConfig findServer() {
        for (StageConfig stageConfig : bufferKey.getStages(TestStageType.STANDARD)) {
            if (TestStageType.DOWNLOAD.name().equals(stageConfig.stage) && !stageConfig.servers.isEmpty()) {
                return stageConfig.servers.get(0);
            }
        }
        return null;
    }

    private void download(String url, SpeedMeasurementResult out) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Caches are off so that every byte counted comes from the network.
            connection.setUseCaches(false);
            InputStream input = connection.getInputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            // The stage is checked before each read, so a thread stops at the limit once its
            // current read returns.
            while (isInStage(TestStageType.DOWNLOAD) && (read = input.read(buffer)) != -1) {
                received(read, out);
            }
        } catch (IOException e) {
            // A connection that breaks leaves the bytes it read counted.
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // If no thread has received a byte by now, the stage fails. A thread that stopped for the
        // limit or a stop ends the stage with what it measured. ended lets only the first of these
        // count.
        if (!firstSeen.get()) {
            fail();
        } else if (!isInStage(TestStageType.DOWNLOAD)) {
            abort();
        }
    }

    private void received(int count, SpeedMeasurementResult out) {
        long now = now();
        boolean firstBytes;
        synchronized (this) {
            totalBytes += count;
            // getAndSet lets exactly one thread see the first bytes.
            firstBytes = !firstSeen.getAndSet(true);
            if (firstBytes) {
                // Time to first byte: bytes arriving 120 ms after enterStage give downloadTts =
                // 120.
                out.downloadTts = now - startTime;
                lastTime = now;
                lastReportTime = now;
            } else if (now - lastReportTime >= 30L) {
                lastReportTime = now;
                // Download time counts from the first bytes, not from stage entry, while
                // totalBytes includes that first chunk.
                out.setDownloadTime(now - lastTime);
                out.setDownloadSize(totalBytes);
            } else {
                return;
            }
        }
        // The owner is called outside the lock.
        if (firstBytes) {
            startTransfer();
        } else {
            finish();
        }
    }
}
