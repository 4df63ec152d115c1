/*
 * Base class for binding an Android service and keeping the typed interface taken from its
 * IBinder. bind starts a binding only while no binder is held. onServiceConnected converts the
 * IBinder through the subclass's extractBinder and then notifies the listener. unbind releases the
 * connection only when bindService reported success.
 */
package meteor.test.and.grade.internet.connection.speed.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public abstract class ServiceBinder<I> implements ServiceConnection {

  public I binder;
  private boolean bound = false;
  private BinderListener listener;

  protected ServiceBinder(BinderListener listener) {
    this.listener = listener;
  }

  public final void bind(Context context) {
    if (binder == null) {
      // bound records bindService's return value; when it is false there is no connection for
      // unbind to release.
      bound = context.bindService(new Intent(context, getServiceClass()), this, Context.BIND_AUTO_CREATE);
    }
  }

  public final void unbind(Context context) {
    if (bound) {
      context.unbindService(this);
      bound = false;
      // Cleared so that a later bind on this object binds again.
      binder = null;
    }
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    binder = extractBinder(service);
    if (listener != null) {
      listener.onBinderReady(binder);
    }
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    // bound stays true because the system keeps the binding and may reconnect later, so unbind is
    // still required.
    binder = null;
  }

  @Override
  public void onBindingDied(ComponentName name) {
    binder = null;
    bound = false;
  }

  protected abstract Class getServiceClass();
  abstract I extractBinder(IBinder binder);


}
