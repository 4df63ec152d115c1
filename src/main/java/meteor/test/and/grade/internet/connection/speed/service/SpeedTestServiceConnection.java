/*
 * Binds to SpeedTestService and exposes its SpeedTestInterface. A null listener is passed to the
 * superclass, so nobody receives onBinderReady; callers read binder directly. speedTestCallback
 * forwards results and errors from the service to listener. Each forwarded call checks listener
 * for null, so the listener can be set or cleared at any time.
 */
package meteor.test.and.grade.internet.connection.speed.service;

import android.os.IBinder;

import com.raltatia.datacollection.internal.SpeedTestCallback;
import com.raltatia.datacollection.internal.SpeedTestInterface;
import com.raltatia.datacollection.internal.SpeedTestResult;
import com.raltatia.datacollection.internal.SpeedTestService;
import com.raltatia.datacollection.measurements.speed.TestState;

public final class SpeedTestServiceConnection extends ServiceBinder<SpeedTestInterface> {

  public SpeedTestListener listener;

  public SpeedTestServiceConnection() {
    super(null);
  }

  public interface SpeedTestListener {
    void onNewValue(TestState test, SpeedTestResult data);

    void onError(int value);
  }

  @Override
  protected final Class getServiceClass() {
    return SpeedTestService.class;
  }

  /**
   * The stub implementation lets this object be handed across the binder to receive service
   * events.
   */
  public SpeedTestCallback speedTestCallback =
      new SpeedTestCallback.SpeedTestCallbackStub() {
    @Override
    public final void onSpeedTestResult(SpeedTestResult data, TestState state) {
      if (listener != null) {
        // The listener takes the state first, so the arguments are passed in the reverse of the
        // service's order.
        listener.onNewValue(state, data);
      }
    }

    @Override
    public final void onError(int value) {
      if (listener != null) {
        listener.onError(value);
      }
    }
  };

  @Override
  final SpeedTestInterface extractBinder(IBinder binder) {
    return SpeedTestInterface.SpeedTestInterfaceStub.asInterface(binder);
  }
}
