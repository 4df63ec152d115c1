/*
 * Defines the binder contract a client uses to control the UI update feed: start and stop it, and
 * register or unregister a callback. None of its methods throws RemoteException, because the proxy
 * funnels all four through one send helper that swallows transport failures. Codes 1 and 2 carry
 * only the interface token. Codes 3 and 4 also carry the callback's binder, which the stub turns
 * back into a callback through UiUpdateCallbackStub.asInterface before calling addListener or
 * removeListener.
 */
package com.raltatia.datacollection.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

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
            // Registering the descriptor is what lets asInterface find this stub when it runs in
            // the same process.
            this.attachInterface(this, "com.raltatia.datacollection.internal.IUiUpdateInterface");
        }

        /**
         * The service's own stub when it runs in this process, else a proxy that sends each call
         * under its transaction code.
         */
        public static UiUpdateInterface asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface("com.raltatia.datacollection.internal.IUiUpdateInterface");
            if (iInterface instanceof UiUpdateInterface) {
                return (UiUpdateInterface) iInterface;
            }
            return new UiUpdateInterfaceProxy(iBinder);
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
                    // For a remote client, asInterface builds a fresh proxy here, so removal
                    // relies on the proxy's binder-based equals to match the one that was added.
                    this.removeListener(UiUpdateCallback.UiUpdateCallbackStub.asInterface(parcel.readStrongBinder()));
                    return true;
                }
                case 3: {
                    parcel.enforceInterface("com.raltatia.datacollection.internal.IUiUpdateInterface");
                    // The callback arrives as a strong binder and is rebuilt into the callback
                    // interface before being handed on.
                    this.addListener(UiUpdateCallback.UiUpdateCallbackStub.asInterface(parcel.readStrongBinder()));
                    return true;
                }
                case 2: {
                    parcel.enforceInterface("com.raltatia.datacollection.internal.IUiUpdateInterface");
                    this.stopUpdates();
                    return true;
                }
                // Code 1 exits the switch into the startUpdates branch below.
                case 1: 
            }
            parcel.enforceInterface("com.raltatia.datacollection.internal.IUiUpdateInterface");
            this.startUpdates();
            return true;
        }

        static final class UiUpdateInterfaceProxy implements UiUpdateInterface {
            private final IBinder remote;

            UiUpdateInterfaceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void startUpdates() {
                send(1, null);
            }

            @Override
            public void stopUpdates() {
                send(2, null);
            }

            @Override
            public void addListener(UiUpdateCallback callback) {
                send(3, callback);
            }

            @Override
            public void removeListener(UiUpdateCallback callback) {
                send(4, callback);
            }

            /**
             * Shared by all four calls, so each code must match the stub's switch. For example,
             * removeListener sends 4, which the stub routes to removeListener.
             */
            private void send(int code, UiUpdateCallback callback) {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.raltatia.datacollection.internal.IUiUpdateInterface");
                    // Depends on the numbering: only 3 and 4 are listener calls, so any new code
                    // from 3 up would also get a binder written.
                    if (code >= 3) {
                        parcel.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    }
                    // One-way, so this returns without waiting for the service to act.
                    remote.transact(code, parcel, null, IBinder.FLAG_ONEWAY);
                } catch (RemoteException e) {
                    // The service is gone; there is nobody left to update.
                } finally {
                    parcel.recycle();
                }
            }
        }
    }

}
