/*
 * Defines the binder contract that carries a speed test's outcome back to the client that asked
 * for it. One call carries a result and a test state, and the other carries an error code. The
 * stub is the receiving side: its onTransact reads the arguments in the order the proxy wrote them
 * and hands them to the subclass's onError or onSpeedTestResult. The proxy is the sending side: it
 * wraps a remote binder, marshals each argument into a pooled parcel and sends it one-way, so the
 * sender never waits for the client's handling or learns its outcome.
 */
package com.raltatia.datacollection.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.raltatia.datacollection.measurements.speed.TestState;

public interface SpeedTestCallback
        extends IInterface {
    public void onError(int errorCode) throws RemoteException;

    public void onSpeedTestResult(SpeedTestResult speedTestResult, TestState testState) throws RemoteException;

    public static abstract class SpeedTestCallbackStub
            extends Binder
            implements SpeedTestCallback {
        public SpeedTestCallbackStub() {
            // Registering the descriptor lets queryLocalInterface on this binder return the stub
            // itself, so a caller in the same process can skip marshalling.
            this.attachInterface(this, "com.raltatia.datacollection.internal.ISpeedTestCallback");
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
                // For this code the stub answers with its descriptor string, which lets the other
                // side check that both speak the same interface.
                case 1598968902: {
                    reply.writeString("com.raltatia.datacollection.internal.ISpeedTestCallback");
                    return true;
                }
                case 1: {
                    // enforceInterface checks the token the proxy wrote first, and a mismatch
                    // throws before any argument is read.
                    parcel.enforceInterface("com.raltatia.datacollection.internal.ISpeedTestCallback");
                    // Each object is preceded by an int marker, 1 for present and 0 for null,
                    // matching the proxy's writes. The two objects are read in argument order.
                    this.onSpeedTestResult(parcel.readInt() != 0 ? SpeedTestResult.CREATOR.createFromParcel(parcel) : null, parcel.readInt() != 0 ? TestState.CREATOR.createFromParcel(parcel) : null);
                    return true;
                }
                // Code 2 has no body here. It leaves the switch and runs the error branch below,
                // and it is the only code that reaches that branch.
                case 2: 
            }
            parcel.enforceInterface("com.raltatia.datacollection.internal.ISpeedTestCallback");
            this.onError(parcel.readInt());
            return true;
        }

        static final class SpeedTestCallbackProxy
                implements SpeedTestCallback {
            /**
             * The client's binder. Every call is sent through it, and asBinder returns it.
             */
            private IBinder remote;

            SpeedTestCallbackProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void onError(int errorCode) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.raltatia.datacollection.internal.ISpeedTestCallback");
                    parcel.writeInt(errorCode);
                    // Code 2 selects the error branch on the stub. With a null reply parcel and
                    // flag 1, the call is one-way.
                    this.remote.transact(2, parcel, null, 1);
                    return;
                }
                finally {
                    parcel.recycle();
                }
            }

            @Override
            public final void onSpeedTestResult(SpeedTestResult speedTestResult, TestState testState) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.raltatia.datacollection.internal.ISpeedTestCallback");
                    if (speedTestResult != null) {
                        parcel.writeInt(1);
                        speedTestResult.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    if (testState != null) {
                        parcel.writeInt(1);
                        testState.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    // Sent one-way under code 1, so transact returns without waiting for the
                    // client to handle the result.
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
