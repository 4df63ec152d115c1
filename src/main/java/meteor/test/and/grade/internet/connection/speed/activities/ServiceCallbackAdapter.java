package meteor.test.and.grade.internet.connection.speed.activities;

import android.os.RemoteException;

import com.raltatia.datacollection.internal.c;

import meteor.test.and.grade.internet.connection.speed.service.BinderListener;
import meteor.test.and.grade.internet.connection.speed.util.ErrorLogger;

/**
 * Binder callback used when collection is turned off; it passes syncFlag, always 0, to the bound
 * interface.
 */
final class ServiceCallbackAdapter implements BinderListener {
  final SettingsDataCollectionActivity activity;
  final int syncFlag;

  ServiceCallbackAdapter(SettingsDataCollectionActivity subActivity) {
    this.activity = subActivity;
    this.syncFlag = 0;
  }

  @Override
  public final void onBinderReady(Object obj) {
    // The cast assumes the binder object is of type c; any other type throws ClassCastException
    // here.
    c synchronousInterface = (c) obj;
    try {
      synchronousInterface.a(this.syncFlag);
    } catch (RemoteException remoteException) {
      ErrorLogger.logException(remoteException);
    }
  }
}
