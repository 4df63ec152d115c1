package com.raltatia.datacollection.measurements.speed;

/**
 * Work to do once a test's results are ready.
 */
public interface TestTask {
    /**
     * Takes no arguments, so the task must already hold what it works on.
     */
    void execute();
}
