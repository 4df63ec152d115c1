/*
 * Inserts one speed test result through the DAO on a background thread, then passes the new row id
 * and the result to a callback on the main thread. doInBackground stores the id in a field that
 * onPostExecute reads. When the result is null nothing is inserted, and the callback receives id 0
 * and null.
 */
package meteor.test.and.grade.internet.connection.speed.task;

import android.os.AsyncTask;

import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDao;
import meteor.test.and.grade.internet.connection.speed.result.SpeedTestResult;

public final class SpeedResultLoader extends AsyncTask {
  private SpeedTestDao repository;
  private ResultCallback callback;
  private long result;
  private SpeedTestResult testResult;

  @Override
  protected final Object doInBackground(final Object[] params) {
    if (testResult == null) {
      return null;
    }
    
    result = repository.insert(testResult);
    
    return testResult;
  }


  @Override
    protected final void onPostExecute(final Object result) {
      if (callback != null) {
        callback.onResult(this.result, (SpeedTestResult) result);
      }
    }

  public SpeedResultLoader(SpeedTestResult testResult, final ResultCallback callback, final SpeedTestDao repository) {
      this.testResult = testResult;
      this.callback = callback;
    this.repository = repository;
  }

  public interface ResultCallback {
    void onResult(long rowId, SpeedTestResult testResult);
  }
}
