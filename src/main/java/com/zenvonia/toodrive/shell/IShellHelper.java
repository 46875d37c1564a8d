/*
 * Defines a Binder contract for driving virtual displays in another process. A caller gets an
 * IShellHelper from Stub.asInterface: the local object itself when it lives in the same process,
 * otherwise a Proxy that packs each call into a Parcel under a numbered transaction code. On the
 * receiving side, Stub.onTransact checks the interface token, reads the arguments in the order the
 * Proxy wrote them, and calls the abstract methods a subclass implements. open returns an int that
 * resize, detach, touch, key and close take back as their displayId. touch and key are one-way
 * while the other calls wait for a reply, and _Parcel frames the nullable Surface and MotionEvent
 * arguments.
 */
package com.zenvonia.toodrive.shell;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.view.MotionEvent;
import android.view.Surface;

public interface IShellHelper extends IInterface {
    /**
     * The same string is written as the token at the start of every Proxy call, checked by
     * onTransact and used as the key for queryLocalInterface, so both processes must agree on it
     * exactly.
     */
    String DESCRIPTOR = "com.zenvonia.toodrive.shell.IShellHelper";

    int version() throws RemoteException;
    void attach(IBinder dummy) throws RemoteException;
    /**
     * On the wire the arguments travel as surface, width, height, density, then pkg; any
     * change must be mirrored in Proxy.open and in the TRANSACTION_open case of onTransact.
     */
    int open(Surface surface, int width, int height, int density, String pkg) throws RemoteException;
    void resize(int displayId, Surface surface, int width, int height, int density) throws RemoteException;
    void detach(int displayId) throws RemoteException;
    /**
     * touch and key return as soon as the transaction is queued, so the caller never learns
     * whether the remote implementation failed.
     */
    void touch(int displayId, MotionEvent ev) throws RemoteException;
    void key(int displayId, int keyCode) throws RemoteException;
    void close(int displayId) throws RemoteException;

    abstract class Stub extends android.os.Binder implements IShellHelper {
        /**
         * Each code is an offset from FIRST_CALL_TRANSACTION and is part of the protocol; for
         * example close goes out as FIRST_CALL_TRANSACTION + 7, so renumbering needs both sides
         * rebuilt together.
         */
        static final int TRANSACTION_version = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_attach = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_open = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_resize = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_detach = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_touch = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_key = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_close = IBinder.FIRST_CALL_TRANSACTION + 7;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it
            // in-process, so same-process callers skip marshalling entirely.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Yields null for a null binder, the registered local object when one exists, and a new
         * Proxy around the binder in every other case.
         */
        public static IShellHelper asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface in = binder.queryLocalInterface(DESCRIPTOR);
            if (in instanceof IShellHelper) return (IShellHelper) in;
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws RemoteException {
            // Only the application's own codes carry a token; enforceInterface throws a
            // SecurityException when the token does not match DESCRIPTOR.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            // INTERFACE_TRANSACTION is the framework's descriptor query and is answered without
            // reading a token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_version: {
                    int v = version();
                    // The no-exception marker must precede the result because the Proxy calls
                    // readException before it reads the int.
                    reply.writeNoException();
                    reply.writeInt(v);
                    return true;
                }
                case TRANSACTION_attach: {
                    IBinder dummy = data.readStrongBinder();
                    attach(dummy);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_open: {
                    // A Surface arrives behind a 0/1 presence flag, so a caller that passed null
                    // gets null here rather than a failed read.
                    Surface surface = _Parcel.readTypedObject(data, Surface.CREATOR);
                    int width = data.readInt();
                    int height = data.readInt();
                    int density = data.readInt();
                    String pkg = data.readString();
                    // The int returned by the implementation is sent back unchanged and becomes
                    // the displayId the caller passes to later calls.
                    int displayId = open(surface, width, height, density, pkg);
                    reply.writeNoException();
                    reply.writeInt(displayId);
                    return true;
                }
                case TRANSACTION_resize: {
                    int displayId = data.readInt();
                    Surface surface = _Parcel.readTypedObject(data, Surface.CREATOR);
                    int width = data.readInt();
                    int height = data.readInt();
                    int density = data.readInt();
                    resize(displayId, surface, width, height, density);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_detach: {
                    int displayId = data.readInt();
                    detach(displayId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_touch: {
                    int displayId = data.readInt();
                    MotionEvent ev = _Parcel.readTypedObject(data, MotionEvent.CREATOR);
                    touch(displayId, ev);
                    // Nothing is written to reply because touch and key arrive one-way, where the
                    // Proxy passes no reply Parcel.
                    return true;
                }
                case TRANSACTION_key: {
                    int displayId = data.readInt();
                    int keyCode = data.readInt();
                    key(displayId, keyCode);
                    return true;
                }
                case TRANSACTION_close: {
                    int displayId = data.readInt();
                    close(displayId);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above go to Binder's default handling, which returns false for any
            // it does not recognize.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IShellHelper {
            /**
             * Transactions on this binder throw RemoteException if the remote process is gone.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int version() throws RemoteException {
                // Both Parcels come from the framework pool and are recycled in finally, so they
                // are returned even when transact or readException throws.
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_version, data, reply, 0);
                    // readException rethrows an exception the remote method reported, so the int
                    // is read only after a successful call.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void attach(IBinder dummy) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(dummy);
                    mRemote.transact(TRANSACTION_attach, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int open(Surface surface, int width, int height, int density, String pkg) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Framed by writeTypedObject so a null surface is sent as a single 0 that
                    // readTypedObject in onTransact turns back into null.
                    _Parcel.writeTypedObject(data, surface, 0);
                    data.writeInt(width);
                    data.writeInt(height);
                    data.writeInt(density);
                    data.writeString(pkg);
                    mRemote.transact(TRANSACTION_open, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void resize(int displayId, Surface surface, int width, int height, int density) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // For resize the displayId is written before the surface, the reverse of
                    // open's layout, and onTransact reads it in that same order.
                    data.writeInt(displayId);
                    _Parcel.writeTypedObject(data, surface, 0);
                    data.writeInt(width);
                    data.writeInt(height);
                    data.writeInt(density);
                    mRemote.transact(TRANSACTION_resize, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void detach(int displayId) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(displayId);
                    mRemote.transact(TRANSACTION_detach, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void touch(int displayId, MotionEvent ev) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(displayId);
                    _Parcel.writeTypedObject(data, ev, 0);
                    // FLAG_ONEWAY lets transact return without waiting for the remote method,
                    // which is why no reply Parcel is obtained.
                    mRemote.transact(TRANSACTION_touch, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void key(int displayId, int keyCode) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(displayId);
                    data.writeInt(keyCode);
                    // Same one-way path as touch: two ints after the token and no reply to
                    // recycle.
                    mRemote.transact(TRANSACTION_key, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void close(int displayId) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(displayId);
                    // close waits for the reply, so once it returns without throwing, the remote
                    // close has finished.
                    mRemote.transact(TRANSACTION_close, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    // No-op implementation of the interface.
    class Default implements IShellHelper {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public int version() throws RemoteException {
            // Returns 0 and does nothing, which gives callers an inert implementation that needs
            // no remote process.
            return 0;
        }

        @Override
        public void attach(IBinder dummy) throws RemoteException {}

        @Override
        public int open(Surface surface, int width, int height, int density, String pkg) throws RemoteException {
            // No display is created, and the caller still receives 0 as if one had been.
            return 0;
        }

        @Override
        public void resize(int displayId, Surface surface, int width, int height, int density) throws RemoteException {}

        @Override
        public void detach(int displayId) throws RemoteException {}

        @Override
        public void touch(int displayId, MotionEvent ev) throws RemoteException {}

        @Override
        public void key(int displayId, int keyCode) throws RemoteException {}

        @Override
        public void close(int displayId) throws RemoteException {}
    }

    // Handles nullable Parcelable framing for object parameters.
    class _Parcel {
        private static <T> T readTypedObject(android.os.Parcel data, android.os.Parcelable.Creator<T> creator) {
            // A nonzero leading int means an object follows and is built by the creator; zero
            // means null and nothing further is read.
            return data.readInt() != 0 ? creator.createFromParcel(data) : null;
        }

        private static <T extends android.os.Parcelable> void writeTypedObject(android.os.Parcel data, T value, int flags) {
            // For example a non-null MotionEvent is written as 1 followed by its own fields, and a
            // null one as just 0.
            if (value != null) {
                data.writeInt(1);
                value.writeToParcel(data, flags);
            } else {
                data.writeInt(0);
            }
        }
    }
}
