package com.raltatia.datacollection.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract for the UI service. Codes: 1 start, 2 stop, 3 add listener, 4 remove listener.
 */
public interface UiUpdateInterface
        extends IInterface {
    public void addListener(UiUpdateCallback callback);

    public void removeListener(UiUpdateCallback callback);

    public void startUpdates();

    public void stopUpdates();

    public static abstract class UiUpdateInterfaceStub
            extends Binder
            implements UiUpdateInterface {
        public UiUpdateInterfaceStub() {
            this.attachInterface(this, "com.raltatia.datacollection.internal.IUiUpdateInterface");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                default: {
                    return super.onTransact(code, parcel, reply, flags);
                }
                case 1598968902: {
                    reply.writeString("com.raltatia.datacollection.internal.IUiUpdateInterface");
                    return true;
                }
                case 4: {
                    parcel.enforceInterface("com.raltatia.datacollection.internal.IUiUpdateInterface");
                    // Removal depends on equals between callback objects built from the binder, so
                    // removing works only if they compare equal to the one added.
                    this.removeListener(UiUpdateCallback.UiUpdateCallbackStub.asInterface(parcel.readStrongBinder()));
                    return true;
                }
                case 3: {
                    parcel.enforceInterface("com.raltatia.datacollection.internal.IUiUpdateInterface");
                    this.addListener(UiUpdateCallback.UiUpdateCallbackStub.asInterface(parcel.readStrongBinder()));
                    return true;
                }
                case 2: {
                    parcel.enforceInterface("com.raltatia.datacollection.internal.IUiUpdateInterface");
                    this.stopUpdates();
                    return true;
                }
                // Code 1 falls through to startUpdates below.
                case 1: 
            }
            parcel.enforceInterface("com.raltatia.datacollection.internal.IUiUpdateInterface");
            this.startUpdates();
            return true;
        }

    }

}
