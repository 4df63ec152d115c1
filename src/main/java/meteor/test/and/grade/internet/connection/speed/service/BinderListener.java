package meteor.test.and.grade.internet.connection.speed.service;

/**
 * Receives the typed binder once a service connection is made.
 */
public interface BinderListener<I> {
  void onBinderReady(I binder);
}
