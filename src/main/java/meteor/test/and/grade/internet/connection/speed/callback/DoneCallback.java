/*
 * Declares a no-argument onDone callback that passes no data back.
 */
package meteor.test.and.grade.internet.connection.speed.callback;

public interface DoneCallback {
  void onDone();
}
