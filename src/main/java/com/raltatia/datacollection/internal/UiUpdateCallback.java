/*
 * Defines the binder contract that pushes UI field snapshots to a client. One call carries the
 * main UI fields and the other the neighbour-cell fields, and either may be null. asInterface
 * returns the in-process implementation or wraps a remote binder in a proxy. The proxy marshals
 * each snapshot behind a presence marker and sends it one-way. The stub's onTransact reads the
 * marker, rebuilds the object through its CREATOR and calls the matching method.
 */
package com.raltatia.datacollection.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.raltatia.datacollection.internal.uitranslators.UiFieldsForOs;
import com.raltatia.datacollection.internal.uitranslators.UiFieldsOfNeighbourCellsForOs;

public interface UiUpdateCallback
        extends IInterface {
    public void onNeighbourCellsUpdate(UiFieldsOfNeighbourCellsForOs neighbourCells) throws RemoteException;

    public void onUiUpdate(UiFieldsForOs uiFields) throws RemoteException;

    public static abstract class UiUpdateCallbackStub
            extends Binder
            implements UiUpdateCallback {
        /**
         * Looks up the descriptor so a callback in the same process is used directly. Any other
         * binder gets a new proxy, so two calls with one binder yield two distinct proxies that
         * only equals ties together.
         */
        public static UiUpdateCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface("com.raltatia.datacollection.internal.IUiUpdateCallback");
            if (iInterface != null && iInterface instanceof UiUpdateCallback) {
                return (UiUpdateCallback)iInterface;
            }
            return new UiUpdateCallbackProxy(iBinder);
        }

        @Override
        public boolean onTransact(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                default: {
                    return super.onTransact(code, parcel, reply, flags);
                }
                // For this code the stub answers with its descriptor string.
                case 1598968902: {
                    reply.writeString("com.raltatia.datacollection.internal.IUiUpdateCallback");
                    return true;
                }
                case 2: {
                    parcel.enforceInterface("com.raltatia.datacollection.internal.IUiUpdateCallback");
                    // Marker 0 means the proxy sent null, and null is delivered as is.
                    UiFieldsOfNeighbourCellsForOs uiFieldsOfNeighbourCellsForOs = parcel.readInt() != 0 ? UiFieldsOfNeighbourCellsForOs.CREATOR.createFromParcel(parcel) : null;
                    this.onNeighbourCellsUpdate(uiFieldsOfNeighbourCellsForOs);
                    return true;
                }
                // Code 1 leaves the switch and runs the main-fields branch below; every other case
                // returns inside the switch.
                case 1: 
            }
            parcel.enforceInterface("com.raltatia.datacollection.internal.IUiUpdateCallback");
            // Same marker-then-object layout that the proxy's onUiUpdate writes.
            UiFieldsForOs uiFieldsForOs = parcel.readInt() != 0 ? UiFieldsForOs.CREATOR.createFromParcel(parcel) : null;
            this.onUiUpdate(uiFieldsForOs);
            return true;
        }

        static final class UiUpdateCallbackProxy
                implements UiUpdateCallback {
            /**
             * The client's binder; it also defines the proxy's identity for equals and hashCode.
             */
            private IBinder remote;

            UiUpdateCallbackProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            /** Proxies of one client's binder are the same listener, so it can be removed again. */
            @Override
            public final boolean equals(Object other) {
                return other instanceof UiUpdateCallbackProxy && ((UiUpdateCallbackProxy) other).remote == this.remote;
            }

            @Override
            public final int hashCode() {
                // Hashes the same binder that equals compares, so equal proxies hash alike.
                return this.remote.hashCode();
            }

            @Override
            public final void onNeighbourCellsUpdate(UiFieldsOfNeighbourCellsForOs uiFieldsOfNeighbourCellsForOs) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.raltatia.datacollection.internal.IUiUpdateCallback");
                    if (uiFieldsOfNeighbourCellsForOs != null) {
                        parcel.writeInt(1);
                        uiFieldsOfNeighbourCellsForOs.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    // Code 2, one-way, so the sender does not wait for the client to handle the
                    // update.
                    this.remote.transact(2, parcel, null, 1);
                    return;
                }
                finally {
                    parcel.recycle();
                }
            }

            @Override
            public final void onUiUpdate(UiFieldsForOs uiFieldsForOs) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.raltatia.datacollection.internal.IUiUpdateCallback");
                    if (uiFieldsForOs != null) {
                        parcel.writeInt(1);
                        uiFieldsForOs.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    // Code 1, one-way; the stub decodes it into onUiUpdate.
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
