package com.raltatia.datacollection.measurements.speed.ping;

import com.raltatia.datacollection.configurations.ConfigManager;
import com.raltatia.datacollection.fields.DnsResolver;
import com.raltatia.datacollection.measurements.speed.MeasurementTask;
import com.raltatia.datacollection.measurements.speed.SpeedMeasurementResult;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The latency stage: a number of timed HTTP requests to each latency server, a gap apart. A
 * request that fails or times out counts as -1. The stage fails when no request succeeded.
 */
public final class PingTest extends MeasurementTask {
    /**
     * Used for both connecting and reading, so one failed ping can take about 2 s before it counts
     * as -1.
     */
    static final int TIMEOUT_MILLIS = 1000;

    private final int pings;
    private final int pingIntervalMs;

    public PingTest(int pings, int pingIntervalMs, ConfigManager config) {
        super(Long.MAX_VALUE, 1, config);
        this.pings = pings;
        this.pingIntervalMs = pingIntervalMs;
    }

    @Override
    public final void execute(SpeedMeasurementResult out) {
        enterStage(TestStageType.LATENCY, out);
        boolean anySuccess = false;
        for (final SpeedMeasurementResult.ServerResult server : out.hostResults) {
            // A failed lookup leaves ip and host unset, and the server is still pinged.
            resolveHost(server.target.url, new DnsResolver.Callback() {
                @Override
                public void onResult(String address, String fqdn) {
                    server.ip = address;
                    server.host = fqdn;
                }

                @Override
                public void onError() {
                }
            });
            // Once stopped, the servers that remain are still resolved but get no pings.
            for (int i = 0; i < pings && !stopped; i++) {
                float latency = ping(server.target.url);
                server.latencies.add(latency);
                // A -1 never counts. One success on any server is enough for the stage.
                anySuccess |= latency > 0;
                updateTransfer();
                // There is no sleep after a server's last ping. For example, 5 pings 200 ms apart
                // sleep 4 times, 800 ms in all.
                if (i + 1 < pings && pingIntervalMs > 0) {
                    try {
                        Thread.sleep(pingIntervalMs);
                    } catch (InterruptedException e) {
                        // Keeps the interrupt flag and leaves without calling abort() or fail().
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
        }
        // A success ends the stage through abort(), and no success at all ends it through fail().
        if (anySuccess) {
            abort();
        } else {
            fail();
        }
    }

    /** The time in ms to a 2xx answer to a HEAD request, or -1. */
    static float ping(String url) {
        HttpURLConnection connection = null;
        long start = System.nanoTime();
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("HEAD");
            connection.setUseCaches(false);
            int code = connection.getResponseCode();
            // Nanoseconds to ms, e.g. 12,500,000 ns gives 12.5 ms.
            float millis = (System.nanoTime() - start) / 1000000f;
            // A reply faster than the clock can tell still counts as a success.
            return code >= 200 && code < 300 ? Math.max(millis, 0.001f) : -1f;
        } catch (IOException | RuntimeException e) {
            // A malformed URL (an IOException), a timeout, a non-HTTP URL or a runtime error all
            // count as -1.
            return -1f;
        } finally {
            // Runs on success and on failure, so no connection is left open.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
