package com.raltatia.datacollection.measurements.upload;

import com.raltatia.datacollection.configurations.ConfigManager;
import com.raltatia.datacollection.configurations.ServerConfig;
import com.raltatia.datacollection.configurations.StageConfig;
import com.raltatia.datacollection.measurements.speed.MeasurementTask;
import com.raltatia.datacollection.measurements.speed.SpeedMeasurementResult;
import com.raltatia.datacollection.measurements.speed.UploadEndpoint;

import java.util.List;

/**
 * Picks the upload server of the standard test: the one named like the latency server that
 * answered fastest, else the first.
 */
public final class ResultBuffer {
    /**
     * Null when the standard test has no upload server.
     */
    public final UploadEndpoint findEndpoint(ConfigManager config, List<SpeedMeasurementResult.ServerResult> hostResults) {
        String fastest = fastestHost(hostResults);
        ServerConfig chosen = null;
        for (StageConfig stageConfig : config.getStages(MeasurementTask.TestStageType.STANDARD)) {
            if (!MeasurementTask.TestStageType.UPLOAD.name().equals(stageConfig.stage)) {
                continue;
            }
            for (ServerConfig server : stageConfig.servers) {
                // The first server is kept unless a later one matches the fastest name, and among
                // several matches the last wins. With no fastest host (null), nothing matches and
                // the first server stays.
                if (chosen == null || server.name.equals(fastest)) {
                    chosen = server;
                }
            }
        }
        if (chosen == null) {
            return null;
        }
        // The config's chunked flag picks the endpoint type.
        return chosen.chunked ? new ChunkedPayload(chosen) : new UploadServer(chosen);
    }

    private static String fastestHost(List<SpeedMeasurementResult.ServerResult> hostResults) {
        String fastest = null;
        // Stays null when no host has a positive median.
        float best = Float.MAX_VALUE;
        for (SpeedMeasurementResult.ServerResult host : hostResults) {
            float median = SpeedMeasurementResult.percentile(host.latencies, 50);
            // A median of -1 or 0 means no successful ping and is skipped. On a tie the earlier
            // host stays.
            if (median > 0 && median < best) {
                best = median;
                fastest = host.target.name;
            }
        }
        return fastest;
    }
}
