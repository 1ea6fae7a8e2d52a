/*
 * Defines the callbacks a service uses to notify the app: job updates, forced logout, leaving the
 * geofence, location and connection changes, login results and URLs to open. These callbacks are
 * carried across a Binder. Stub is the receiving side: onTransact checks the interface token,
 * reads the arguments from the Parcel in order and calls the matching method. Proxy is the sending
 * side: each method writes the token and arguments, makes a blocking transact call and rethrows
 * any exception the receiver reported. asInterface chooses between the two, and Default is a
 * do-nothing implementation that can be installed as the fallback for unhandled transactions.
 */
package pcl.courier;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * This interface provides notifications to the application.
 */
public interface CourierServiceListener extends IInterface
{
    /**
     * Every method declares RemoteException because a proxied call can fail in the Binder
     * transport.
     */
    public void handleJobsUpdated() throws android.os.RemoteException;
    public void forcelogout(boolean requested) throws android.os.RemoteException;
    public void leftGeofence() throws android.os.RemoteException;
    public void locationChanged() throws android.os.RemoteException;
    public void connectedState(boolean connected) throws android.os.RemoteException;
    public void handleLogin(String session, String text) throws android.os.RemoteException;
    public void handleOpenUrl(String url) throws android.os.RemoteException;

    /** Local-side IPC implementation stub class. */
    public abstract static class Stub extends Binder implements CourierServiceListener
    {
        /**
         * Each Proxy call writes this string as its interface token and enforceInterface checks
         * it, so both sides must use the same value.
         */
        private static final String DESCRIPTOR = "pcl.courier.CourierServiceListener";
        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            // Registering under DESCRIPTOR lets queryLocalInterface find this object, which is how
            // asInterface skips the proxy for callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an CourierServiceListener interface,
         * generating a proxy if needed.
         */
        public static CourierServiceListener asInterface(android.os.IBinder obj)
        {
            // A null binder yields null rather than a proxy, so callers must check the result.
            if ((obj==null)) {
                return null;
            }
            // A local Stub is returned as itself, so calls are direct method calls with no Parcel
            // marshalling; any other binder is wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof CourierServiceListener))) {
                return ((CourierServiceListener)iin);
            }
            return new CourierServiceListener.Stub.Proxy(obj);
        }

        /**
         * Stub is itself the Binder; Proxy instead returns the remote binder it wraps.
         */
        @Override
        public android.os.IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException
        {
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    // Answers a descriptor query without calling any listener method.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_handleJobsUpdated:
                {
                    // enforceInterface throws SecurityException when the incoming token differs
                    // from DESCRIPTOR, so no callback runs for a mismatched interface.
                    data.enforceInterface(DESCRIPTOR);
                    this.handleJobsUpdated();
                    // Marks the reply as successful; the proxy's readException reads this marker
                    // back.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_forcelogout:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean requested;
                    // Booleans travel as ints; any nonzero value is true, matching the 1 or 0 the
                    // proxy writes.
                    requested = (0!=data.readInt());
                    this.forcelogout(requested);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_leftGeofence:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.leftGeofence();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_locationChanged:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.locationChanged();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_connectedState:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean connected;
                    connected = (0!=data.readInt());
                    this.connectedState(connected);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_handleLogin:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String session;
                    String text;
                    // Arguments are read in the order the proxy wrote them, session then text;
                    // changing the order on one side only would swap the values.
                    session = data.readString();
                    text = data.readString();
                    this.handleLogin(session, text);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_handleOpenUrl:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String url;
                    url = data.readString();
                    this.handleOpenUrl(url);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes go to Binder.onTransact, which handles system codes and otherwise
            // returns false; that false is what lets a proxy fall back to the default
            // implementation.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Wraps a remote binder and turns each interface call into a synchronous transaction.
         */
        private static class Proxy implements CourierServiceListener
        {
            private IBinder mRemote;
            Proxy(IBinder remote)
            {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                return mRemote;
            }

            /**
             * Reports the descriptor this proxy writes as its interface token.
             */
            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            @Override
            public void handleJobsUpdated() throws android.os.RemoteException
            {
                // Parcels come from a pool and are returned in the finally block, even when
                // transact or readException throws.
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a blocking call that waits for the receiver. transact
                    // returns false when the code is not handled, and only then is an installed
                    // default implementation called instead.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_handleJobsUpdated, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().handleJobsUpdated();
                        return;
                    }
                    // Rethrows any exception the receiver wrote into the reply in place of
                    // writeNoException.
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void forcelogout(boolean requested) throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // true is sent as 1 and false as 0, which onTransact maps back with a nonzero
                    // test.
                    data.writeInt(((requested)?(1):(0)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_forcelogout, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().forcelogout(requested);
                        return;
                    }
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void leftGeofence() throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_leftGeofence, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().leftGeofence();
                        return;
                    }
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void locationChanged() throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_locationChanged, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().locationChanged();
                        return;
                    }
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void connectedState(boolean connected) throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(((connected)?(1):(0)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_connectedState, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().connectedState(connected);
                        return;
                    }
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void handleLogin(String session, String text) throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // session is written before text, and the stub reads them in the same order.
                    data.writeString(session);
                    data.writeString(text);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_handleLogin, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().handleLogin(session, text);
                        return;
                    }
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void handleOpenUrl(String url) throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null url is written as a null string and read back as null by readString.
                    data.writeString(url);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_handleOpenUrl, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().handleOpenUrl(url);
                        return;
                    }
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * One fallback shared by every proxy, set at most once through Stub.setDefaultImpl.
             */
            public static CourierServiceListener sDefaultImpl;
        }
        /**
         * Codes are FIRST_CALL_TRANSACTION plus 0 to 6, one per method. Sender and receiver must
         * give the same offset to the same method; for example, handleLogin uses offset 5.
         */
        static final int TRANSACTION_handleJobsUpdated = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_forcelogout = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_leftGeofence = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_locationChanged = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_connectedState = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_handleLogin = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_handleOpenUrl = (IBinder.FIRST_CALL_TRANSACTION + 6);
        /**
         * Accepts only the first non-null implementation and returns true; later calls or a null
         * argument leave the current one in place and return false.
         */
        public static boolean setDefaultImpl(CourierServiceListener impl) {
            if (CourierServiceListener.Stub.Proxy.sDefaultImpl == null && impl != null) {
                CourierServiceListener.Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }
        /**
         * Returns null until setDefaultImpl has accepted an implementation.
         */
        public static CourierServiceListener getDefaultImpl() {
            return CourierServiceListener.Stub.Proxy.sDefaultImpl;
        }
    }
    /**
     * Empty callbacks that ignore every notification; asBinder returns null because no Binder
     * backs this object.
     */
    class Default implements CourierServiceListener
    {
        @Override
        public void handleJobsUpdated() throws android.os.RemoteException
        {
        }

        @Override
        public void forcelogout(boolean requested) throws android.os.RemoteException
        {
        }

        @Override
        public void leftGeofence() throws android.os.RemoteException
        {
        }

        @Override
        public void locationChanged() throws android.os.RemoteException
        {
        }

        @Override
        public void connectedState(boolean connected) throws android.os.RemoteException
        {
        }

        @Override
        public void handleLogin(String session, String text) throws android.os.RemoteException
        {
        }

        @Override
        public void handleOpenUrl(String url) throws android.os.RemoteException
        {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
