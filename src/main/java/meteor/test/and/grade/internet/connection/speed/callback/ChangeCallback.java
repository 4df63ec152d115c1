/*
 * Callback that reports a speed test result the user has deleted.
 */
package meteor.test.and.grade.internet.connection.speed.callback;

import meteor.test.and.grade.internet.connection.speed.result.SpeedTestResult;

public interface ChangeCallback {
  void onResultDeleted(SpeedTestResult selected);
}
