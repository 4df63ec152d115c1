/*
 * Declares a no-argument callback whose run method passes no data.
 */
package meteor.test.and.grade.internet.connection.speed.callback;

public interface ActionCallback {
  void run();
}
