package meteor.test.and.grade.internet.connection.speed.callback;

/**
 * Delivers one androidx.e.a.d value as a result.
 */
public interface ResultCallback {
  void onResult(androidx.e.a.d data);
}
