/*
 * Defines a Binder IPC contract of seven push-service calls, plus the pair of classes that carry
 * those calls between processes. A caller gets an IMessageService from
 * IMessageServiceStub.asInterface: in the same process it is the stub itself, otherwise an
 * IMessageServiceProxy. The proxy packs the interface token and the arguments into a Parcel,
 * transacts with the method's code and reads the reply. The stub's onTransact reads the same
 * values back, calls the concrete implementation and writes the reply. Each method's write order,
 * read order and transaction code must stay identical on both sides, or arguments land in the
 * wrong parameters.
 */
package com.netease.pushservice.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Each method here is also an IInterface, so every implementation, local or proxy, must supply
 * asBinder as well as these seven calls.
 */
public interface IMessageService extends IInterface {
    void cancelBindAccount(String s, String s0, String s1) throws android.os.RemoteException;
    /**
     * Eight strings, then the boolean, then the map travel in this exact order; the stub reads
     * them back in the same sequence.
     */
    void bindAccount(String s, String s0, String s1, String s2, String s3, String s4, String s5, String s6, boolean b, java.util.Map map) throws android.os.RemoteException;
    void register(String s, String s0, String s1, String s2, java.util.Map map) throws android.os.RemoteException;
    void reportInformation(String s, String s0, java.util.Map map) throws android.os.RemoteException;
    boolean isReady() throws android.os.RemoteException;
    /**
     * The result crosses the process boundary as an int, which the proxy turns back into a boolean
     * (non-zero means true).
     */
    boolean isRegistered(String s) throws android.os.RemoteException;
    void sendMessage(String s, String s0, java.util.Map map) throws android.os.RemoteException;
    /**
     * A concrete subclass supplies the seven methods; the stub itself only decodes incoming
     * transactions and forwards them to those methods.
     */
    public static abstract class IMessageServiceStub extends Binder implements IMessageService {
        private static class IMessageServiceProxy implements IMessageService {
            /**
             * Binder of the service process, received through asInterface; every call is sent
             * through it.
             */
            private IBinder remote;
            IMessageServiceProxy(IBinder remote) {
                this.remote = remote;

            }


            @Override
            public void cancelBindAccount(String s, String s0, String s1) throws android.os.RemoteException {
                // Both parcels come from the system pool and must be given back with recycle,
                // which the finally block does even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token must equal the stub's DESCRIPTOR, because enforceInterface on the
                    // receiving side checks it before reading any argument.
                    _data.writeInterfaceToken("com.netease.pushservice.core.IMessageService");
                    _data.writeString(s);
                    _data.writeString(s0);
                    _data.writeString(s1);
                    // Flag 0 makes this a blocking two-way call, so the reply parcel is filled
                    // before transact returns.
                    remote.transact(IMessageServiceStub.TRANSACTION_cancelBindAccount, _data, _reply, 0);
                    // Rethrows any exception the stub recorded in the reply; on success the stub
                    // wrote writeNoException, so this just advances past that marker.
                    _reply.readException();
                }
                finally {
                    // Reply is recycled first, then data; both run on every exit path from the try
                    // block.
                    _reply.recycle();
                    _data.recycle();
                }
            }
            @Override
            public void bindAccount(String s, String s0, String s1, String s2, String s3, String s4, String s5, String s6, boolean b, java.util.Map map) throws android.os.RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.netease.pushservice.core.IMessageService");
                    _data.writeString(s);
                    _data.writeString(s0);
                    _data.writeString(s1);
                    _data.writeString(s2);
                    _data.writeString(s3);
                    _data.writeString(s4);
                    _data.writeString(s5);
                    _data.writeString(s6);
                    // Parcels here carry the boolean as an int: true is sent as 1, false as 0.
                    _data.writeInt(b ? 1 : 0);
                    // The map is flattened with writeMap; the stub rebuilds it with readHashMap,
                    // so it arrives as a HashMap whatever map type was passed in.
                    _data.writeMap(map);
                    remote.transact(IMessageServiceStub.TRANSACTION_bindAccount, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            @Override
            public void register(String s, String s0, String s1, String s2, java.util.Map map) throws android.os.RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.netease.pushservice.core.IMessageService");
                    _data.writeString(s);
                    _data.writeString(s0);
                    _data.writeString(s1);
                    _data.writeString(s2);
                    _data.writeMap(map);
                    remote.transact(IMessageServiceStub.TRANSACTION_register, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            @Override
            public void reportInformation(String s, String s0, java.util.Map map) throws android.os.RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.netease.pushservice.core.IMessageService");
                    _data.writeString(s);
                    _data.writeString(s0);
                    _data.writeMap(map);
                    remote.transact(IMessageServiceStub.TRANSACTION_reportInformation, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            @Override
            public boolean isReady() throws android.os.RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.netease.pushservice.core.IMessageService");
                    remote.transact(IMessageServiceStub.TRANSACTION_isReady, _data, _reply, 0);
                    _reply.readException();
                    // The result follows the exception marker, matching the stub's
                    // writeNoException-then-writeInt order; for example a reply of 1 yields true
                    // and 0 yields false.
                    int _result = _reply.readInt();
                    return _result != 0;
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isRegistered(String s) throws android.os.RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.netease.pushservice.core.IMessageService");
                    _data.writeString(s);
                    remote.transact(IMessageServiceStub.TRANSACTION_isRegistered, _data, _reply, 0);
                    _reply.readException();
                    // Same decoding as isReady: any non-zero int means the registration check
                    // passed.
                    int _result = _reply.readInt();
                    return _result != 0;
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                // Hands back the remote binder, not this proxy, so asInterface on it yields a new
                // proxy again.
                return remote;
            }

            @Override
            public void sendMessage(String s, String s0, java.util.Map map) throws android.os.RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.netease.pushservice.core.IMessageService");
                    _data.writeString(s);
                    _data.writeString(s0);
                    _data.writeMap(map);
                    remote.transact(IMessageServiceStub.TRANSACTION_sendMessage, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Must match the token every proxy method writes; it also keys the local-interface lookup
         * in asInterface.
         */
        private static final java.lang.String DESCRIPTOR = "com.netease.pushservice.core.IMessageService";

        public IMessageServiceStub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface find it
            // when caller and service share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        // returns the local service, or a proxy to the remote one.
        public static IMessageService asInterface(IBinder binder) {
            // A null binder, for example after a failed connection, gives a null service rather
            // than a proxy.
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            // In the same process the stub is returned directly, so calls skip parcelling
            // entirely.
            if (iInterface != null && iInterface instanceof IMessageService) {
                return ((IMessageService) iInterface);
            }
            // Otherwise every call goes through a new proxy that marshals arguments over the
            // binder.
            return new IMessageServiceProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int requestId, Parcel _data, Parcel _reply, int flags) throws RemoteException {
            // The request id is one of the TRANSACTION_ codes below; the proxy side uses the same
            // constants.
            switch(requestId) {
                case INTERFACE_TRANSACTION:
                    // Answers the framework's interface-descriptor query without any token check.
                    _reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_register: {
                    // Throws if the caller wrote a different interface token, before any argument
                    // is read.
                    _data.enforceInterface(DESCRIPTOR);
                    String s = _data.readString();
                    String s0 = _data.readString();
                    String s1 = _data.readString();
                    String s2 = _data.readString();
                    // The concrete stub's class loader is used to resolve classes of values stored
                    // in the map.
                    java.util.Map mapRead = _data.readHashMap(getClass().getClassLoader());
                    this.register(s, s0, s1, s2, mapRead);
                    // Marks success so the proxy's readException returns normally; exceptions
                    // thrown by register propagate instead of reaching this line.
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isRegistered: {
                    _data.enforceInterface(DESCRIPTOR);
                    String s = _data.readString();
                    boolean flag = this.isRegistered(s);
                    _reply.writeNoException();
                    // Written after the no-exception marker, which is the order the proxy reads
                    // them in.
                    _reply.writeInt(flag ? 1 : 0);
                    return true;
                }
                case TRANSACTION_bindAccount: {
                    _data.enforceInterface(DESCRIPTOR);
                    String s = _data.readString();
                    String s0 = _data.readString();
                    String s1 = _data.readString();
                    String s2 = _data.readString();
                    String s3 = _data.readString();
                    String s4 = _data.readString();
                    String s5 = _data.readString();
                    String s6 = _data.readString();
                    // Reverses the proxy's 1/0 encoding; any non-zero value is taken as true.
                    boolean flag = _data.readInt() != 0;
                    java.util.Map map = _data.readHashMap(getClass().getClassLoader());
                    this.bindAccount(s, s0, s1, s2, s3, s4, s5, s6, flag, map);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelBindAccount: {
                    _data.enforceInterface(DESCRIPTOR);
                    String s = _data.readString();
                    String s0 = _data.readString();
                    String s1 = _data.readString();
                    this.cancelBindAccount(s, s0, s1);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_reportInformation: {
                    _data.enforceInterface(DESCRIPTOR);
                    String s = _data.readString();
                    String s0 = _data.readString();
                    // Map values are rebuilt with this stub's class loader, as in the other
                    // map-carrying cases.
                    java.util.Map map = _data.readHashMap(getClass().getClassLoader());;
                    this.reportInformation(s, s0, map);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendMessage: {
                    _data.enforceInterface(DESCRIPTOR);
                    String s = _data.readString();
                    String s0 = _data.readString();
                    java.util.Map map = _data.readHashMap(getClass().getClassLoader());
                    this.sendMessage(s, s0, map);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isReady: {
                    _data.enforceInterface(DESCRIPTOR);
                    // Takes no arguments beyond the interface token.
                    boolean flag = this.isReady();
                    _reply.writeNoException();
                    _reply.writeInt(flag ? 1 : 0);
                    return true;
                }
            }

            // Codes not handled above fall through to Binder's default handling.
            return super.onTransact(requestId, _data, _reply, flags);
        }

        // transaction codes.
        static final int TRANSACTION_cancelBindAccount = (IBinder.FIRST_CALL_TRANSACTION + 3);
        /**
         * Codes are FIRST_CALL_TRANSACTION plus a distinct offset from 0 (register) to 6
         * (isReady); proxy and stub must agree on them, so an offset must not be renumbered while
         * an older peer may still call in.
         */
        static final int TRANSACTION_bindAccount = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_register = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_reportInformation = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_isReady = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_isRegistered = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_sendMessage = (IBinder.FIRST_CALL_TRANSACTION + 5);
    }
}
