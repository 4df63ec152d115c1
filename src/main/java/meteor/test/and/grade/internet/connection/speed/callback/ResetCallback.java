/*
 * Declares a no-argument reset callback that passes no data back.
 */
package meteor.test.and.grade.internet.connection.speed.callback;

public interface ResetCallback {
  void reset();
}
