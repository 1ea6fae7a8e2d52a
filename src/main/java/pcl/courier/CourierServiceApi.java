/*
 * Defines a Binder call contract for a courier service, so one process can query job lists, status
 * lists, location, session and counters, and can drive login, logout, geofence and listener
 * registration in another process. The service side subclasses Stub: onTransact takes each
 * incoming transaction code, checks the interface token, unpacks the arguments, calls the abstract
 * method and writes the result into the reply. The client side gets a CourierServiceApi from
 * Stub.asInterface. In the same process that is the service object itself; otherwise it is a Proxy
 * that packs the arguments, sends them with a blocking transact and unpacks the reply. The two
 * sides stay compatible only if the DESCRIPTOR string, the TRANSACTION_ codes and the order of
 * written and read values match exactly. Default and the process-wide sDefaultImpl supply a
 * fallback that a Proxy uses when transact reports that the call went unhandled.
 */
package pcl.courier;

import android.location.Location;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Every method declares RemoteException because, through a Proxy, the call runs in another process
 * and can fail there or in transport, for example with DeadObjectException when that process has
 * died. Callers must handle it even though a same-process Stub never throws it.
 */
public interface CourierServiceApi extends android.os.IInterface {
    /**
     * May return null: the Stub writes a 0 flag in place of the object and the Proxy rebuilds that
     * as null, so callers must null-check.
     */
    public JobList getLatestSearchResult() throws android.os.RemoteException;

    public StatusList getLatestStatusList() throws android.os.RemoteException;

    /**
     * Nullable like the two list getters; the Location crosses as a parcelled copy, so changes
     * made to the returned object never reach the service.
     */
    public Location getCurrentLocation() throws android.os.RemoteException;

    /**
     * The string may be null, because writeString and readString carry null directly without a
     * separate flag.
     */
    public String getPushSession() throws android.os.RemoteException;

    public boolean getForcedArrived() throws android.os.RemoteException;

    public boolean getIsOnline() throws android.os.RemoteException;

    public boolean getGPSDisabled() throws android.os.RemoteException;

    public boolean requestExit() throws android.os.RemoteException;

    /**
     * The int crosses unchanged, so negative or zero values reach the caller exactly as the
     * implementation returns them.
     */
    public int getStatusQueueCount() throws android.os.RemoteException;

    public int getMessageCount() throws android.os.RemoteException;

    public void setGeofence() throws android.os.RemoteException;

    public void clearGeofence() throws android.os.RemoteException;

    /**
     * The listener crosses as its binder. In another process the service receives whatever
     * CourierServiceListener.Stub.asInterface builds from that binder, not the caller's own
     * object.
     */
    public void addListener(pcl.courier.CourierServiceListener cb) throws android.os.RemoteException;

    public void removeListener(pcl.courier.CourierServiceListener cb) throws android.os.RemoteException;

    /**
     * The JobStatus is sent by value only: the Proxy never reads it back, so changes the service
     * makes to its copy are invisible to the caller.
     */
    public void addStatusUpdate(JobStatus status) throws android.os.RemoteException;

    public boolean isLoggedIn() throws android.os.RemoteException;

    public String getSession() throws android.os.RemoteException;

    public String getServer() throws android.os.RemoteException;

    /**
     * The five strings are sent in parameter order, and each may be null.
     */
    public boolean login(String username, String password, String server, String macAddress, String session) throws android.os.RemoteException;

    public void logout() throws android.os.RemoteException;

    /**
     * The flag crosses as the int 1 or 0, and the Stub treats any nonzero int as true.
     */
    public void setForcedLogout(boolean forcedLogout) throws android.os.RemoteException;

    public void Threadshutdown() throws android.os.RemoteException;

    public boolean getUpdates() throws android.os.RemoteException;

    public boolean NavexBagScan(String scan1, String scan2) throws android.os.RemoteException;

    /**
     * Service-side base class. A subclass supplies the CourierServiceApi methods and inherits the
     * transaction decoding in onTransact, which may run on any of the process's binder threads, so
     * implementations can be entered concurrently.
     */
    public abstract static class Stub extends android.os.Binder implements CourierServiceApi {

        /**
         * Interface token: each Proxy call writes it first and each Stub case checks it with
         * enforceInterface, which throws SecurityException on a mismatch. asInterface also uses it
         * to look up a local object, so both sides must hold the same string.
         */
        private static final String DESCRIPTOR = "pcl.courier.CourierServiceApi";

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface return it directly inside the owning process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Picks the cheapest route to the service. A null binder gives null. A binder living in
         * this process yields the Stub itself, so calls become plain Java calls with no parceling.
         * Any other binder is wrapped in a new Proxy.
         */
        public static CourierServiceApi asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface returns non-null only for a Binder in this process that was
            // attached with the same descriptor. For a remote binder it returns null, so control
            // falls through to the Proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof CourierServiceApi))) {
                return ((CourierServiceApi) iin);
            }
            // A fresh Proxy is built on each call; it holds only the binder reference, so repeated
            // calls share nothing but the static default implementation.
            return new CourierServiceApi.Stub.Proxy(obj);
        }

        /**
         * The Stub itself is the Binder, so handing out asBinder() lets other processes hold a
         * reference to this exact object.
         */
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Framework descriptor query: the answer is the bare descriptor string, with
                    // no token check and no exception header.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getLatestSearchResult: {
                    // The token check must come first, because it consumes the token the Proxy
                    // wrote at the start of the parcel. Any later read would otherwise start at
                    // the wrong position.
                    data.enforceInterface(DESCRIPTOR);
                    JobList result = this.getLatestSearchResult();
                    // The no-exception header must precede the payload, because the Proxy calls
                    // readException before it reads any value. Skipping it would make the Proxy
                    // read the result bytes as the header.
                    reply.writeNoException();
                    // Nullable parcelable convention: write 1 then the object's fields, or a lone
                    // 0 for null. A non-null list therefore arrives as 1 plus its body, and null
                    // as just 0, which the Proxy's readInt test turns back into null.
                    if ((result != null)) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE tells writeToParcel that the object is a
                        // return value, which a Parcelable may use to release resources once
                        // written.
                        result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getLatestStatusList: {
                    data.enforceInterface(DESCRIPTOR);
                    StatusList result = this.getLatestStatusList();
                    reply.writeNoException();
                    if ((result != null)) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getCurrentLocation: {
                    data.enforceInterface(DESCRIPTOR);
                    // Same 1-or-0 flag scheme as the list results, using the platform's own
                    // Location parceling.
                    android.location.Location result = this.getCurrentLocation();
                    reply.writeNoException();
                    if ((result != null)) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getPushSession: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getPushSession();
                    reply.writeNoException();
                    // writeString records null itself, so string results need no presence flag.
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getForcedArrived: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.getForcedArrived();
                    reply.writeNoException();
                    // Booleans travel as ints: true is written as 1 and false as 0, and the Proxy
                    // reads any nonzero value as true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getIsOnline: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.getIsOnline();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getGPSDisabled: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.getGPSDisabled();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_requestExit: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.requestExit();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getStatusQueueCount: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getStatusQueueCount();
                    reply.writeNoException();
                    // The count is written unchanged, so the Proxy's readInt returns exactly this
                    // value.
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getMessageCount: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getMessageCount();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setGeofence: {
                    data.enforceInterface(DESCRIPTOR);
                    // Void methods reply with only the exception header, which the Proxy still
                    // reads so that a service-side exception is raised to the caller.
                    this.setGeofence();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_clearGeofence: {
                    data.enforceInterface(DESCRIPTOR);
                    this.clearGeofence();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addListener: {
                    data.enforceInterface(DESCRIPTOR);
                    pcl.courier.CourierServiceListener _arg0;
                    // readStrongBinder yields the caller's listener binder, and
                    // CourierServiceListener.Stub.asInterface turns it into an object that can be
                    // called back from this process.
                    _arg0 = pcl.courier.CourierServiceListener.Stub.asInterface(data.readStrongBinder());
                    this.addListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeListener: {
                    data.enforceInterface(DESCRIPTOR);
                    pcl.courier.CourierServiceListener _arg0;
                    // Decoded exactly as in addListener, so the same listener binder arrives here
                    // for removal as it did for registration.
                    _arg0 = pcl.courier.CourierServiceListener.Stub.asInterface(data.readStrongBinder());
                    this.removeListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addStatusUpdate: {
                    data.enforceInterface(DESCRIPTOR);
                    JobStatus _arg0;
                    // Reads the presence flag written by the Proxy: 0 passes null to
                    // addStatusUpdate, and any other value has JobStatus.CREATOR rebuild the
                    // object from the following fields.
                    if ((0 != data.readInt())) {
                        // JobStatus.CREATOR must read fields in the same order and types that
                        // JobStatus.writeToParcel wrote them, since the parcel carries no field
                        // names.
                        _arg0 = JobStatus.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.addStatusUpdate(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isLoggedIn: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isLoggedIn();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getSession: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getSession();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getServer: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getServer();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                // The five strings are read in the order the proxy writes them: username,
                // password, server, macAddress, session. A parcel carries no field names,
                // so changing the order on only one side hands each value to the wrong parameter
                // without any error.
                case TRANSACTION_login: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    String _arg2;
                    _arg2 = data.readString();
                    String _arg3;
                    _arg3 = data.readString();
                    String _arg4;
                    _arg4 = data.readString();
                    // The method runs only after all five strings are consumed, so nothing else
                    // may be read from data after this point for this transaction.
                    boolean _result = this.login(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_logout: {
                    data.enforceInterface(DESCRIPTOR);
                    this.logout();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setForcedLogout: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    // Any nonzero int counts as true, matching the 1 or 0 written by the Proxy.
                    _arg0 = (0 != data.readInt());
                    this.setForcedLogout(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_Threadshutdown: {
                    data.enforceInterface(DESCRIPTOR);
                    this.Threadshutdown();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getUpdates: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.getUpdates();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_NavexBagScan: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    // scan1 is read before scan2, mirroring the Proxy's write order; swapping
                    // either side swaps the two values silently.
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    boolean _result = this.NavexBagScan(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
            }
            // Unknown codes go to Binder.onTransact, which handles framework codes and returns
            // false for the rest. The Proxy sees that false as its _status and may then use the
            // default implementation.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements CourierServiceApi {
            /**
             * The service's binder. Once its process dies, transact throws DeadObjectException, a
             * RemoteException that the callers of each method receive.
             */
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            /**
             * Returns the remote binder rather than this, because Proxy is not itself a Binder;
             * the binder is what identifies the service to the framework.
             */
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            /**
             * Not part of CourierServiceApi; it exposes the same DESCRIPTOR constant that every
             * call writes as its token.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public JobList getLatestSearchResult() throws android.os.RemoteException {
                // Parcel.obtain takes parcels from a shared pool. Each one must be recycled
                // exactly once, which the finally block does on normal return, on early return and
                // on exception.
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                JobList _result;
                try {
                    // The token goes in before any argument, because the Stub's enforceInterface
                    // reads it from the start of the parcel.
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a two-way call that waits for onTransact to finish. A
                    // false status means the receiving side did not handle this code.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getLatestSearchResult, data, reply, 0);
                    // An unhandled code is delegated to the process-wide default implementation
                    // when one is registered. With none registered, execution continues and reads
                    // the reply as it stands.
                    if (!_status && getDefaultImpl() != null) {
                        // Returning from inside the try still runs the finally block, so both
                        // parcels are recycled on this path too.
                        return getDefaultImpl().getLatestSearchResult();
                    }
                    // readException consumes the header written by writeNoException. If the
                    // service side recorded an exception in the reply instead, it is rethrown here
                    // before any result is read.
                    reply.readException();
                    // Mirrors the Stub's flag: 0 means the service returned null, any other value
                    // is followed by the JobList fields.
                    if ((0 != reply.readInt())) {
                        _result = JobList.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    // The parcels are recycled only after _result has been fully built from reply,
                    // so the returned object does not depend on the parcel's memory.
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            public StatusList getLatestStatusList() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                StatusList _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getLatestStatusList, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getLatestStatusList();
                    }
                    reply.readException();
                    if ((0 != reply.readInt())) {
                        _result = StatusList.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            public android.location.Location getCurrentLocation() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                android.location.Location _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getCurrentLocation, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getCurrentLocation();
                    }
                    reply.readException();
                    if ((0 != reply.readInt())) {
                        _result = android.location.Location.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            public String getPushSession() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                String _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getPushSession, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getPushSession();
                    }
                    reply.readException();
                    // May be null, because the Stub writes a null string directly.
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            public boolean getForcedArrived() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getForcedArrived, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getForcedArrived();
                    }
                    reply.readException();
                    // Any nonzero int counts as true.
                    _result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            public boolean getIsOnline() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getIsOnline, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getIsOnline();
                    }
                    reply.readException();
                    _result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            public boolean getGPSDisabled() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getGPSDisabled, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getGPSDisabled();
                    }
                    reply.readException();
                    _result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            public boolean requestExit() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_requestExit, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().requestExit();
                    }
                    reply.readException();
                    _result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            public int getStatusQueueCount() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getStatusQueueCount, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getStatusQueueCount();
                    }
                    reply.readException();
                    // The raw int from the Stub, returned with no range check.
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            public int getMessageCount() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getMessageCount, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getMessageCount();
                    }
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            public void setGeofence() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_setGeofence, data, reply, 0);
                    // Void methods delegate to the default implementation and return without
                    // reading the reply, which was never filled for an unhandled code.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setGeofence();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void clearGeofence() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_clearGeofence, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().clearGeofence();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void addListener(pcl.courier.CourierServiceListener cb) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder. Otherwise the listener's binder is
                    // passed, so the service can call it back and it arrives in this process on a
                    // binder thread.
                    data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_addListener, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        // The fallback receives the caller's original listener object, not a
                        // binder-derived wrapper.
                        getDefaultImpl().addListener(cb);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void removeListener(pcl.courier.CourierServiceListener cb) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Encoded exactly as in addListener, so the service receives the same binder
                    // for the same listener object.
                    data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_removeListener, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().removeListener(cb);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void addStatusUpdate(JobStatus status) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the presence flag that the Stub tests: 1 followed by the status
                    // fields, or just 0 for null.
                    if ((status != null)) {
                        data.writeInt(1);
                        // Flags 0, not PARCELABLE_WRITE_RETURN_VALUE, because this object is an
                        // argument, not a return value.
                        status.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_addStatusUpdate, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        // The fallback receives the caller's original object, not a copy, unlike
                        // the remote path, which sends only the parcelled fields.
                        getDefaultImpl().addStatusUpdate(status);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isLoggedIn() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_isLoggedIn, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().isLoggedIn();
                    }
                    reply.readException();
                    _result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            public String getSession() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                String _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getSession, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getSession();
                    }
                    reply.readException();
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            public String getServer() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                String _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getServer, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getServer();
                    }
                    reply.readException();
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            public boolean login(String username, String password, String server, String macAddress, String session) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // These five writes fix the order that the Stub's login case reads back.
                    data.writeString(username);
                    data.writeString(password);
                    data.writeString(server);
                    data.writeString(macAddress);
                    data.writeString(session);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_login, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        // The fallback receives the same five original arguments that were written
                        // to data.
                        return getDefaultImpl().login(username, password, server, macAddress, session);
                    }
                    reply.readException();
                    _result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            public void logout() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_logout, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().logout();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setForcedLogout(boolean forcedLogout) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Booleans travel as ints; the Stub reads any nonzero value back as true.
                    data.writeInt(((forcedLogout) ? (1) : (0)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_setForcedLogout, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setForcedLogout(forcedLogout);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void Threadshutdown() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_Threadshutdown, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().Threadshutdown();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean getUpdates() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getUpdates, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getUpdates();
                    }
                    reply.readException();
                    _result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            public boolean NavexBagScan(String scan1, String scan2) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // scan1 goes first and scan2 second, the order in which the Stub's
                    // NavexBagScan case reads them.
                    data.writeString(scan1);
                    data.writeString(scan2);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_NavexBagScan, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().NavexBagScan(scan1, scan2);
                    }
                    reply.readException();
                    _result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            /**
             * Process-wide fallback shared by all Proxy instances. It is written only through
             * setDefaultImpl, which never replaces a stored value.
             */
            public static CourierServiceApi sDefaultImpl;
        }

        /**
         * First non-null value wins. For example, passing A returns true and stores A; a later
         * call with B returns false and A stays. Passing null always returns false and stores
         * nothing.
         */
        public static boolean setDefaultImpl(CourierServiceApi impl) {
            if ((Stub.Proxy.sDefaultImpl == null) && (impl != null)) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * Returns null until setDefaultImpl has stored a value; each Proxy method checks this
         * before delegating.
         */
        public static CourierServiceApi getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

        /**
         * Codes are consecutive from FIRST_CALL_TRANSACTION (the value 1) in declaration order, so
         * login is 1 + 18 = 19. Any process speaking this interface must use identical numbering,
         * because a shifted code reaches a different case or falls through to super.onTransact.
         */
        static final int TRANSACTION_getLatestSearchResult = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getLatestStatusList = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getCurrentLocation = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getPushSession = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getForcedArrived = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getIsOnline = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_getGPSDisabled = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_requestExit = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_getStatusQueueCount = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_getMessageCount = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_setGeofence = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_clearGeofence = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_addListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_removeListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_addStatusUpdate = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_isLoggedIn = (android.os.IBinder.FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_getSession = (android.os.IBinder.FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_getServer = (android.os.IBinder.FIRST_CALL_TRANSACTION + 17);
        static final int TRANSACTION_login = (android.os.IBinder.FIRST_CALL_TRANSACTION + 18);
        static final int TRANSACTION_logout = (android.os.IBinder.FIRST_CALL_TRANSACTION + 19);
        static final int TRANSACTION_setForcedLogout = (android.os.IBinder.FIRST_CALL_TRANSACTION + 20);
        static final int TRANSACTION_Threadshutdown = (android.os.IBinder.FIRST_CALL_TRANSACTION + 21);
        static final int TRANSACTION_getUpdates = (android.os.IBinder.FIRST_CALL_TRANSACTION + 22);
        /**
         * The last code: with FIRST_CALL_TRANSACTION at 1, the 24 codes run from 1 through 24.
         */
        static final int TRANSACTION_NavexBagScan = (android.os.IBinder.FIRST_CALL_TRANSACTION + 23);
    }

    /**
     * No-op implementation: getters return null, false or 0, and void methods do nothing. It is
     * implicitly public and static as a member of an interface, and can be registered through
     * Stub.setDefaultImpl as the Proxy fallback.
     */
    class Default implements CourierServiceApi {
        @Override
        public JobList getLatestSearchResult() throws RemoteException {
            // Null here matches what a Proxy returns when the Stub sends the 0 flag, so callers
            // see the same null contract either way.
            return null;
        }

        @Override
        public StatusList getLatestStatusList() throws RemoteException {
            return null;
        }

        @Override
        public Location getCurrentLocation() throws RemoteException {
            return null;
        }

        @Override
        public String getPushSession() throws RemoteException {
            return null;
        }

        @Override
        public boolean getForcedArrived() throws RemoteException {
            // False is what a Proxy also yields when the reply's int is 0.
            return false;
        }

        @Override
        public boolean getIsOnline() throws RemoteException {
            return false;
        }

        @Override
        public boolean getGPSDisabled() throws RemoteException {
            return false;
        }

        @Override
        public boolean requestExit() throws RemoteException {
            return false;
        }

        @Override
        public int getStatusQueueCount() throws RemoteException {
            // Zero is the default count; it cannot be told apart from a real count of zero.
            return 0;
        }

        @Override
        public int getMessageCount() throws RemoteException {
            return 0;
        }

        @Override
        public void setGeofence() throws RemoteException {
        }

        @Override
        public void clearGeofence() throws RemoteException {
        }

        @Override
        public void addListener(CourierServiceListener cb) throws RemoteException {
        }

        @Override
        public void removeListener(CourierServiceListener cb) throws RemoteException {
        }

        @Override
        public void addStatusUpdate(JobStatus status) throws RemoteException {
        }

        @Override
        public boolean isLoggedIn() throws RemoteException {
            return false;
        }

        @Override
        public String getSession() throws RemoteException {
            return null;
        }

        @Override
        public String getServer() throws RemoteException {
            return null;
        }

        @Override
        public boolean login(String username, String password, String server, String macAddress, String session) throws RemoteException {
            // Every login through this implementation reports failure.
            return false;
        }

        @Override
        public void logout() throws RemoteException {
        }

        @Override
        public void setForcedLogout(boolean forcedLogout) throws RemoteException {
        }

        @Override
        public void Threadshutdown() throws RemoteException {
        }

        @Override
        public boolean getUpdates() throws RemoteException {
            return false;
        }

        @Override
        public boolean NavexBagScan(String strScan1, String strScan2) throws RemoteException {
            return false;
        }

        @Override
        public IBinder asBinder() {
            // Returns null because no Binder stands behind this object, so it cannot be passed to
            // another process or used by asInterface.
            return null;
        }
    }
}
