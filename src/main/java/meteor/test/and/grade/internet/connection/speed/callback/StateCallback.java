/*
 * Callback that reports a boolean telling whether data is present.
 */
package meteor.test.and.grade.internet.connection.speed.callback;

public interface StateCallback {
  void onStateChanged(boolean hasData);
}
