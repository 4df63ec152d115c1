/*
 * Callback that passes a single String message to its listener.
 */
package meteor.test.and.grade.internet.connection.speed.callback;

public interface MessageCallback {
  void onMessage(String message);
}
