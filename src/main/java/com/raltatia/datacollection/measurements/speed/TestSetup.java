package com.raltatia.datacollection.measurements.speed;

import com.raltatia.datacollection.configurations.ConfigManager;
import com.raltatia.datacollection.configurations.ServerConfig;
import com.raltatia.datacollection.configurations.StageConfig;

/**
 * The first stage: takes the latency servers of the standard test (five at most) into the result
 * and hands on to the next stage at once, on the caller's thread.
 */
public final class TestSetup extends MeasurementTask {
    /**
     * Servers beyond this count are skipped, including those of later latency stages.
     */
    static final int MAX_LATENCY_HOSTS = 5;

    /**
     * The test id and the number of stages are the config's; setting up needs only its servers.
     */
    public TestSetup(int testId, int stageCount, ConfigManager config) {
        // The test id and stage count are not used here; setup reads only the config's servers.
        super(0, 1, config);
    }

    @Override
    public final void start(SpeedMeasurementResult result) {
        this.result = result;
        execute(result);
    }

    @Override
    public final void execute(SpeedMeasurementResult out) {
        // Cleared first, so a rerun starts from an empty list and the cap counts only this run's
        // servers.
        out.hostResults.clear();
        for (StageConfig stageConfig : bufferKey.getStages(TestStageType.STANDARD)) {
            if (!TestStageType.LATENCY.name().equals(stageConfig.stage)) {
                continue;
            }
            for (ServerConfig server : stageConfig.servers) {
                if (out.hostResults.size() < MAX_LATENCY_HOSTS) {
                    out.hostResults.add(new SpeedMeasurementResult.ServerResult(server));
                }
            }
        }
        // The filled result goes to the next stage before this returns, still on the caller's
        // thread.
        owner.advance(out);
    }
}
