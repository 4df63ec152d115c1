package meteor.test.and.grade.internet.connection.speed.callback;

/**
 * Delivers one Fragment as a result.
 */
public interface ResultCallback {
  void onResult(androidx.fragment.app.Fragment data);
}
