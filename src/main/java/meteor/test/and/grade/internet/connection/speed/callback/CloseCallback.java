/*
 * Declares a no-argument close callback that passes no data back.
 */
package meteor.test.and.grade.internet.connection.speed.callback;

public interface CloseCallback {
  void close();
}
