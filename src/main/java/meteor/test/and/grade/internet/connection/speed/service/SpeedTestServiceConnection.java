package meteor.test.and.grade.internet.connection.speed.service;

import android.os.IBinder;

import com.raltatia.datacollection.internal.SpeedTestService;
import com.raltatia.datacollection.internal.f;
import com.raltatia.datacollection.measurements.speed.h;

/**
 * Connection to SpeedTestService with no binder listener; progress is forwarded to the listener
 * field.
 */
public final class SpeedTestServiceConnection extends ServiceBinder {

  public SpeedTestListener listener;

  public SpeedTestServiceConnection() {
    super(null);
  }

  public interface SpeedTestListener {
    void onSpeedProgress(h test, f data);

    void onProgressValue(int value);
  }

  @Override
  protected final Class getServiceClass() {
    return SpeedTestService.class;
  }

  /**
   * Forwards progress to the listener, passing the state first; a null listener drops the update.
   */
  public com.raltatia.datacollection.internal.a_2 speedTestCallback =
      new com.raltatia.datacollection.internal.a_2.a_3() {
    @Override
    public final void a(f data, h state) {
      new StringBuilder("onSpeedProgress() called with: speedTestResult = [").append(data)
          .append("], speedTestState = [").append(state).append("]");

      if (listener != null) {
        listener.onSpeedProgress(state, data);
      }
    }

    @Override
    public final void a(int value) {
      if (listener != null) {
        listener.onProgressValue(value);
      }
    }
  };

  @Override
  final Object extractBinder(IBinder binder) {
    // Converts the raw IBinder into the service's interface.
    return com.raltatia.datacollection.internal.b_2.a_2.a(binder);
  }
}
