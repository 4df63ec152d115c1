/*
 * Callback that receives the SpeedTestResult of a finished test item.
 */
package meteor.test.and.grade.internet.connection.speed.callback;

import meteor.test.and.grade.internet.connection.speed.result.SpeedTestResult;

public interface ItemCallback {
  void onTestFinished(SpeedTestResult item);
}
