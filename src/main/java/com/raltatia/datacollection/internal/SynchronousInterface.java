/*
 * Defines the binder contract for controlling data sync from another process: reading a summary
 * string, toggling auto-export, choosing a sync mode, and starting or stopping sync. Only
 * getSummary is two-way: the proxy waits for the reply and rethrows any exception the service
 * wrote into it. The other five calls are one-way, so failures on the service side never come back
 * to the caller. The proxy and stub share a fixed numbering of transaction codes, 1 to 6, and
 * onTransact must decode each code exactly as the proxy encodes it.
 */
package com.raltatia.datacollection.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SynchronousInterface
        extends IInterface {
    public String getSummary() throws RemoteException;

    public void setAutoExport(boolean enabled) throws RemoteException;

    public void setSyncMode(int mode) throws RemoteException;

    public void startSync() throws RemoteException;

    public void startSyncWithFlag(int flag) throws RemoteException;

    public void stopSync() throws RemoteException;

    public static abstract class SynchronousInterfaceStub
            extends Binder
            implements SynchronousInterface {
        public SynchronousInterfaceStub() {
            this.attachInterface(this, "com.raltatia.datacollection.internal.ISynchronousInterface");
        }

        /**
         * Null in, null out. A binder from this process yields the stub itself, and any other
         * binder yields a new proxy.
         */
        public static SynchronousInterface asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface("com.raltatia.datacollection.internal.ISynchronousInterface");
            if (iInterface != null && iInterface instanceof SynchronousInterface) {
                return (SynchronousInterface)iInterface;
            }
            return new SynchronousInterfaceProxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
            // The nested labelled blocks route each code to its branch: breaking out of a block
            // jumps to the code right after its closing brace. Traced: 2 exits block5 to
            // startSync, 3 exits block6 to startSyncWithFlag, 4 exits block7 to stopSync, 5 exits
            // block8 to setAutoExport, and 6 leaves the switch and exits block9 to setSyncMode.
            // Reordering the blocks or their trailing code changes which method a code reaches.
            block10:{
                block8:{
                    block9:{
                        block5:{
                            block6:{
                                block7:{
                                    switch (code) {
                                        default: {
                                            return super.onTransact(code, parcel, reply, flags);
                                        }
                                        case 1598968902: {
                                            reply.writeString("com.raltatia.datacollection.internal.ISynchronousInterface");
                                            return true;
                                        }
                                        case 1: {
                                            parcel.enforceInterface("com.raltatia.datacollection.internal.ISynchronousInterface");
                                            String summary = this.getSummary();
                                            // The no-exception marker must come before the string,
                                            // because the proxy reads the exception header before
                                            // the value.
                                            reply.writeNoException();
                                            reply.writeString(summary);
                                            return true;
                                        }
                                        case 2: {
                                            break block5;
                                        }
                                        case 3: {
                                            break block6;
                                        }
                                        case 4: {
                                            break block7;
                                        }
                                        case 5: {
                                            break block8;
                                        }
                                        case 6: 
                                    }
                                    // Reached only by code 6, the one case with no body.
                                    break block9;
                                }
                                // Reached by code 4 through break block7.
                                parcel.enforceInterface("com.raltatia.datacollection.internal.ISynchronousInterface");
                                this.stopSync();
                                return true;
                            }
                            // Reached by code 3 through break block6; the flag int is passed as
                            // is.
                            parcel.enforceInterface("com.raltatia.datacollection.internal.ISynchronousInterface");
                            this.startSyncWithFlag(parcel.readInt());
                            return true;
                        }
                        // Reached by code 2 through break block5.
                        parcel.enforceInterface("com.raltatia.datacollection.internal.ISynchronousInterface");
                        this.startSync();
                        return true;
                    }
                    // Reached by code 6 through break block9; the mode int is passed as is.
                    parcel.enforceInterface("com.raltatia.datacollection.internal.ISynchronousInterface");
                    this.setSyncMode(parcel.readInt());
                    return true;
                }
                // Reached by code 5 through break block8. This is the only branch that leaves
                // through the shared return below.
                parcel.enforceInterface("com.raltatia.datacollection.internal.ISynchronousInterface");
                // Any non-zero int reads as enabled.
                code = parcel.readInt();
                boolean enabled = false;
                if (code != 0) {
                    enabled = true;
                }
                this.setAutoExport(enabled);
            }
            return true;
        }

        static final class SynchronousInterfaceProxy
                implements SynchronousInterface {
            private IBinder remote;

            SynchronousInterfaceProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final String getSummary() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.raltatia.datacollection.internal.ISynchronousInterface");
                    // Flag 0 makes this call two-way, so transact blocks until the service has
                    // written the reply.
                    this.remote.transact(1, data, reply, 0);
                    // Rethrows an exception the service recorded. Otherwise it consumes the
                    // no-exception header, so the string that follows is read from the right
                    // position.
                    reply.readException();
                    return reply.readString();
                }
                finally {
                    // Both parcels go back to the pool on every path, including when readException
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void setAutoExport(boolean enabled) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.raltatia.datacollection.internal.ISynchronousInterface");
                    int enabledValue = enabled ? 1 : 0;
                    parcel.writeInt(enabledValue);
                    // Code 5, one-way; the stub maps it to setAutoExport, where any non-zero int
                    // means enabled.
                    this.remote.transact(5, parcel, null, 1);
                    return;
                }
                finally {
                    parcel.recycle();
                }
            }

            @Override
            public final void setSyncMode(int mode) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.raltatia.datacollection.internal.ISynchronousInterface");
                    parcel.writeInt(mode);
                    // Code 6, one-way; the stub decodes it through break block9 to setSyncMode.
                    this.remote.transact(6, parcel, null, 1);
                    return;
                }
                finally {
                    parcel.recycle();
                }
            }

            @Override
            public final void startSync() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.raltatia.datacollection.internal.ISynchronousInterface");
                    // Code 2, with no argument besides the interface token.
                    this.remote.transact(2, parcel, null, 1);
                    return;
                }
                finally {
                    parcel.recycle();
                }
            }

            @Override
            public final void startSyncWithFlag(int flag) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.raltatia.datacollection.internal.ISynchronousInterface");
                    parcel.writeInt(flag);
                    // Code 3; the flag int is the only argument after the token.
                    this.remote.transact(3, parcel, null, 1);
                    return;
                }
                finally {
                    parcel.recycle();
                }
            }

            @Override
            public final void stopSync() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.raltatia.datacollection.internal.ISynchronousInterface");
                    // Code 4, one-way; the stub reaches stopSync through break block7.
                    this.remote.transact(4, parcel, null, 1);
                    return;
                }
                finally {
                    parcel.recycle();
                }
            }
        }

    }

}
