package meteor.test.and.grade.internet.connection.speed.activities;

import android.os.RemoteException;

import com.raltatia.datacollection.internal.SynchronousInterface;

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
    // The cast assumes the binder object is a SynchronousInterface; any other type throws
    // ClassCastException here.
    SynchronousInterface synchronousInterface = (SynchronousInterface) obj;
    try {
      // Flag 0 is collection speed 0: it stops collection.
      synchronousInterface.startSyncWithFlag(this.syncFlag);
    } catch (RemoteException remoteException) {
      ErrorLogger.logException(remoteException);
    }
  }
}
