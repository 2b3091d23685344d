/*
 * Defines a Binder IPC contract for managing browser tabs and their web views across processes.
 * Stub runs on the serving side: onTransact reads a transaction code and its arguments from a
 * Parcel, calls the matching abstract method that a subclass implements, and writes the result
 * back. Proxy runs on the calling side and does the reverse: it writes the interface token and
 * arguments, makes a blocking transact, and rebuilds the result from the reply. asInterface
 * decides which of the two a caller gets. Both sides must use the same codes, the same descriptor,
 * and the same argument order, or calls decode the wrong fields.
 */
package com.mimeren.browser.addons;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface TabManager extends IInterface {
    public abstract class Stub extends Binder implements TabManager {
        /**
         * Interface token. Proxy writes it first into every request, and enforceInterface checks
         * it before any arguments are read. It is also the answer to INTERFACE_TRANSACTION, so
         * both processes must use the identical string.
         */
        private static final String DESCRIPTOR = "com.mimeren.browser.addons.TabManager";

        /**
         * Transaction codes are shared by Stub and Proxy and start at 1, the first code Binder
         * allows for user calls. Renumbering one of them breaks every client built against the old
         * numbering.
         */
        static final int TRANSACTION_create = 1;

        static final int TRANSACTION_remove = 2;

        static final int TRANSACTION_getCurrent = 3;

        static final int TRANSACTION_setCurrent = 4;

        static final int TRANSACTION_get = 5;

        static final int TRANSACTION_getAllTabIds = 6;

        static final int TRANSACTION_getTabForWebView = 7;

        static final int TRANSACTION_getWebViewById = 8;

        static final int TRANSACTION_getTabById = 9;

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface find it within
            // the same process, so asInterface can return the object itself and skip marshaling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder that lives in this process is cast back to the local
         * TabManager and called directly. Any other binder is wrapped in a Proxy that forwards
         * each call through transact.
         */
        public static TabManager asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof TabManager))) {
                return ((TabManager) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            // This standard query returns the descriptor without enforceInterface, so a client can
            // ask for the interface name before it knows it.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_create: {
                data.enforceInterface(DESCRIPTOR);
                String url = (data.readString());
                // Booleans travel as ints. Any nonzero value means true, and Proxy.create writes 1
                // or 0.
                boolean inBackground = (0 != data.readInt());
                ITab _result = this.create(url, inBackground);
                reply.writeNoException();
                // A null tab goes out as a null binder. ITab.Stub.asInterface on the client then
                // turns that back into null, so a null result survives the round trip.
                reply.writeStrongBinder((((_result != null)) ? (_result.asBinder()) : (null)));
                return true;
            }
            case TRANSACTION_remove: {
                data.enforceInterface(DESCRIPTOR);
                int tabId = data.readInt();
                this.remove(tabId);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getCurrent: {
                data.enforceInterface(DESCRIPTOR);
                ITab _result = this.getCurrent();
                reply.writeNoException();
                reply.writeStrongBinder((((_result != null)) ? (_result.asBinder()) : (null)));
                return true;
            }
            case TRANSACTION_setCurrent: {
                data.enforceInterface(DESCRIPTOR);
                int tabId = data.readInt();
                this.setCurrent(tabId);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_get: {
                data.enforceInterface(DESCRIPTOR);
                // The single int read here is passed on as a window id, while remove and
                // setCurrent pass their int on as a tab id. The encoding is the same in both
                // cases, so only the method that receives the value gives it its meaning.
                int windowId = data.readInt();
                ITab _result = this.get(windowId);
                reply.writeNoException();
                reply.writeStrongBinder((((_result != null)) ? (_result.asBinder()) : (null)));
                return true;
            }
            case TRANSACTION_getAllTabIds: {
                data.enforceInterface(DESCRIPTOR);
                int[] _result = this.getAllTabIds();
                reply.writeNoException();
                // writeIntArray writes the length followed by the elements, and writes -1 for a
                // null array. createIntArray in the Proxy reads that back as null, and reads a
                // length of 0 back as an empty array.
                reply.writeIntArray(_result);
                return true;
            }
            case TRANSACTION_getTabForWebView: {
                data.enforceInterface(DESCRIPTOR);
                // The incoming binder is turned back into an IWebView. A web view from the same
                // process arrives as the original object, and one from another process arrives as
                // a proxy.
                IWebView webview = IWebView.Stub.asInterface(data.readStrongBinder());
                ITab _result = this.getTabForWebView(webview);
                reply.writeNoException();
                reply.writeStrongBinder((((_result != null)) ? (_result.asBinder()) : (null)));
                return true;
            }
            case TRANSACTION_getWebViewById: {
                data.enforceInterface(DESCRIPTOR);
                int id = data.readInt();
                IWebView _result = this.getWebViewById(id);
                reply.writeNoException();
                reply.writeStrongBinder((((_result != null)) ? (_result.asBinder()) : (null)));
                return true;
            }
            case TRANSACTION_getTabById: {
                data.enforceInterface(DESCRIPTOR);
                final int id = data.readInt();
                final ITab _result = this.getTabById(id);
                reply.writeNoException();
                reply.writeStrongBinder((((_result != null)) ? (_result.asBinder()) : (null)));
                return true;
            }

            }
            // Codes not listed here go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side implementation. Each call obtains a request Parcel and a reply Parcel,
         * writes the token and then the arguments, and calls transact with flags 0, which waits
         * for the reply. readException rethrows any exception the server reported. The finally
         * block recycles both Parcels even when transact or readException throws.
         */
        private static class Proxy implements TabManager {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder rather than this wrapper. Passing the proxy into
                // another call therefore sends the original remote object.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public ITab create(String url, boolean inBackground) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ITab _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    // Encodes the flag as 1 or 0, matching the nonzero test in the Stub.
                    _data.writeInt((((inBackground)) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_create, _data, _reply, 0);
                    // Must come before the result is read. Otherwise an exception the server wrote
                    // into the reply would be misread as the returned binder.
                    _reply.readException();
                    _result = ITab.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    // Parcels come from a shared pool, so both are returned here whether or not
                    // the call succeeded.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void remove(int tabId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(tabId);
                    mRemote.transact(Stub.TRANSACTION_remove, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public ITab getCurrent() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ITab _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getCurrent, _data, _reply, 0);
                    _reply.readException();
                    _result = ITab.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setCurrent(int tabId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(tabId);
                    mRemote.transact(Stub.TRANSACTION_setCurrent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public ITab get(int windowId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ITab _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(windowId);
                    mRemote.transact(Stub.TRANSACTION_get, _data, _reply, 0);
                    _reply.readException();
                    _result = ITab.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int[] getAllTabIds() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getAllTabIds, _data, _reply, 0);
                    _reply.readException();
                    // Rebuilds the array from the length and elements that the Stub wrote. A
                    // length of -1 gives null.
                    _result = _reply.createIntArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public ITab getTabForWebView(IWebView webview) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ITab _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null web view is sent as a null binder, so the Stub's implementation
                    // receives null.
                    _data.writeStrongBinder((((webview != null)) ? (webview.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_getTabForWebView, _data, _reply, 0);
                    _reply.readException();
                    _result = ITab.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public IWebView getWebViewById(int id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                IWebView _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(id);
                    mRemote.transact(Stub.TRANSACTION_getWebViewById, _data, _reply, 0);
                    _reply.readException();
                    _result = IWebView.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public ITab getTabById(final int id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ITab _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(id);
                    mRemote.transact(Stub.TRANSACTION_getTabById, _data, _reply, 0);
                    _reply.readException();
                    _result = ITab.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    /**
     * These nine operations are the whole remote contract. Every tab, window and web view id
     * crosses the process boundary as a plain int.
     */
    public ITab create(String url, boolean inBackground) throws RemoteException;

    public void remove(int tabId) throws RemoteException;

    public ITab getCurrent() throws RemoteException;

    public void setCurrent(int tabId) throws RemoteException;

    public ITab get(int windowId) throws RemoteException;

    public int[] getAllTabIds() throws RemoteException;

    public ITab getTabForWebView(IWebView webview) throws RemoteException;

    public IWebView getWebViewById(int id) throws RemoteException;

    /**
     * The parameter is named tabId here but id in Stub and Proxy. On the wire only the position of
     * the int matters.
     */
    public ITab getTabById(int tabId) throws RemoteException;
}
