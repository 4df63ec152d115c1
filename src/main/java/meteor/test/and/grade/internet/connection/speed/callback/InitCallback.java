/*
 * Declares a no-argument init callback that passes no data back.
 */
package meteor.test.and.grade.internet.connection.speed.callback;

public interface InitCallback {
  void init();
}
