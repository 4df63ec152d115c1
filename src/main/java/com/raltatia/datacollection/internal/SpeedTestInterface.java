/*
 * Defines the binder contract a client uses to ask the speed test service for a test, passing a
 * boolean option and a callback binder for the outcome. asInterface returns the local stub when
 * the service lives in the same process, and a proxy otherwise. The proxy writes the option as an
 * int and the callback as a strong binder, then sends them one-way under code 1. The stub's
 * onTransact reads them in that order, wraps the callback binder in the callback interface and
 * calls startSpeedTest.
 */
package com.raltatia.datacollection.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SpeedTestInterface
        extends IInterface {
    public void startSpeedTest(boolean flag, SpeedTestCallback speedTestCallback) throws RemoteException;

    public static abstract class SpeedTestInterfaceStub
            extends Binder
            implements SpeedTestInterface {
        public SpeedTestInterfaceStub() {
            this.attachInterface(this, "com.raltatia.datacollection.internal.ISpeedTestInterface");
        }

        /**
         * Returns null for a null binder. Otherwise it returns the in-process stub found through
         * its registered descriptor, or a new proxy for a binder from another process.
         */
        public static SpeedTestInterface asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface("com.raltatia.datacollection.internal.ISpeedTestInterface");
            if (iInterface != null && iInterface instanceof SpeedTestInterface) {
                return (SpeedTestInterface)iInterface;
            }
            return new SpeedTestInterfaceProxy(iBinder);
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
                    reply.writeString("com.raltatia.datacollection.internal.ISpeedTestInterface");
                    return true;
                }
                // Code 1 falls out of the switch into the start-test branch below; every other
                // code returns inside the switch.
                case 1: 
            }
            parcel.enforceInterface("com.raltatia.datacollection.internal.ISpeedTestInterface");
            // code is reused to hold the option's int, and any non-zero value reads as true.
            code = parcel.readInt();
            boolean flag = false;
            if (code != 0) {
                flag = true;
            }
            // A null binder means the client sent no callback, and null is passed on.
            IBinder callbackBinder = parcel.readStrongBinder();
            SpeedTestCallback speedTestCallback;
            if (callbackBinder == null) {
                speedTestCallback = null;
            } else {
                // Same lookup as asInterface: a callback living in this process is used directly,
                // and one from another process gets a proxy.
                IInterface iInterface = callbackBinder.queryLocalInterface("com.raltatia.datacollection.internal.ISpeedTestCallback");
                speedTestCallback = iInterface != null && iInterface instanceof SpeedTestCallback
                        ? (SpeedTestCallback)iInterface
                        : new SpeedTestCallback.SpeedTestCallbackStub.SpeedTestCallbackProxy(callbackBinder);
            }
            this.startSpeedTest(flag, speedTestCallback);
            return true;
        }

        static final class SpeedTestInterfaceProxy
                implements SpeedTestInterface {
            private IBinder remote;

            SpeedTestInterfaceProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void startSpeedTest(boolean flag, SpeedTestCallback speedTestCallback) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.raltatia.datacollection.internal.ISpeedTestInterface");
                    int flagValue = flag ? 1 : 0;
                    parcel.writeInt(flagValue);
                    // The callback travels as its binder so the service can call back into the
                    // client's process; null is written when there is none.
                    IBinder iBinder = speedTestCallback != null ? speedTestCallback.asBinder() : null;
                    parcel.writeStrongBinder(iBinder);
                    // One-way, so this returns once the request is handed off, without waiting for
                    // the service to start the test.
                    this.remote.transact(1, parcel, null, 1);
                    return;
                }
                finally {
                    parcel.recycle();
                }
            }
        }

    }

}
