/*
 * Binds SynchronousService and converts its IBinder to a SynchronousInterface, which is handed to
 * the listener on connect. The raw ServiceBinder type makes binder an Object, so callers must cast
 * it.
 */
package meteor.test.and.grade.internet.connection.speed.service;

import android.os.IBinder;

import com.raltatia.datacollection.internal.SynchronousInterface;
import com.raltatia.datacollection.internal.SynchronousService;

public final class SynchronousServiceConnection extends ServiceBinder {

  public SynchronousServiceConnection(BinderListener listener) {
    super(listener);
  }

  @Override
  protected final Class getServiceClass() {
    return SynchronousService.class;
  }

  @Override
  final Object extractBinder(IBinder binder) {
    return SynchronousInterface.SynchronousInterfaceStub.asInterface(binder);
  }
}
