/*
 * Declares a no-argument dismiss callback that passes no data back.
 */
package meteor.test.and.grade.internet.connection.speed.callback;

public interface DismissCallback {
  void dismiss();
}
