/*
 * Declares the operations on stored speed test results: reading them by time, id, speed or
 * recency, counting, inserting, renaming, deleting, and replacing the per-app performance JSON of
 * one result.
 */
package meteor.test.and.grade.internet.connection.speed.database;

import java.util.List;

import meteor.test.and.grade.internet.connection.speed.result.SpeedTestResult;

public interface SpeedTestDao {
    List<SpeedTestResult> getSince(long from);

    SpeedTestResult getFastest();

    SpeedTestResult getSlowest();

    SpeedTestResult getLatest();

    SpeedTestResult getById(int id);

    long getCount();

    long insert(SpeedTestResult test);

    int updateName(int id, String name);

    int delete(SpeedTestResult test);

    long getMobileCount();

    long getPlaceCount();

    long getFirstTime();

    void updateAppsPerformance(int id, String appsPerformanceJson);
}
