/*
 * Callback that reports progress as one int; no range is enforced here.
 */
package meteor.test.and.grade.internet.connection.speed.callback;

public interface ProgressCallback {
  void onProgress(int progress);
}
