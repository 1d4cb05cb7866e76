/*
 * Calls a Binder service under the descriptor android.support.customtabs.ICustomTabsService.
 * ServiceStub.asInterface turns an IBinder into a CustomTabsService: the object itself when it is
 * local, otherwise a ServiceProxy. Each proxy method writes the interface token and its arguments
 * into a Parcel, sends them with a fixed transaction code, and turns the reply int into true
 * (nonzero) or false (zero). When transact returns false and getDefaultImpl has an object, the
 * call goes to that object instead.
 */
package customtabs;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CustomTabsService extends IInterface {

    boolean registerCallback(CustomTabsCallback callback) throws RemoteException;

    boolean keepAliveUntil(long time) throws RemoteException;

    boolean startSession(CustomTabsCallback callback, Bundle bundle) throws RemoteException;

    public static abstract class ServiceStub extends Binder implements CustomTabsService {

        public static CustomTabsService asInterface(IBinder service) {
            // A null binder gives null.
            if (service == null) {
                return null;
            }
            IInterface iInterface = service.queryLocalInterface("android.support.customtabs.ICustomTabsService");
            // queryLocalInterface finds an object only for a binder attached in this process;
            // none, or one of another type, means the binder is wrapped in a proxy.
            if (iInterface == null || !(iInterface instanceof CustomTabsService)) {
                return new ServiceProxy(service);
            }
            return (CustomTabsService) iInterface;
        }

        private static class ServiceProxy implements CustomTabsService {
            /**
             * Fallback for every proxy method when transact reports the code was not handled; as a
             * public static field, one value serves all proxies.
             */
            public static CustomTabsService defaultImpl;
            private IBinder remote;

            ServiceProxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public boolean registerCallback(CustomTabsCallback callback) throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The interface token goes first, ahead of the arguments, as Binder's
                    // enforceInterface on the receiving side expects.
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    // A null callback is written as a null binder.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Code 3 selects this method on the service side; false from transact means
                    // the code was not handled there.
                    if (!this.remote.transact(3, data, reply, 0) && ServiceStub.getDefaultImpl() != null) {
                        return ServiceStub.getDefaultImpl().registerCallback(callback);
                    }
                    // readException rethrows an exception the service reported, before the result
                    // int is read.
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    // Both parcels are recycled on every path, including the early return to the
                    // default implementation.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean keepAliveUntil(long time) throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    data.writeLong(time);
                    if (!this.remote.transact(2, data, reply, 0) && ServiceStub.getDefaultImpl() != null) {
                        return ServiceStub.getDefaultImpl().keepAliveUntil(time);
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean startSession(CustomTabsCallback callback, Bundle extras) throws RemoteException {
                // result starts true here; a nonzero reply int keeps it true and zero clears it.
                boolean result = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Presence flag, then the Bundle, the same layout the callback stub reads.
                    if (extras != null) {
                        data.writeInt(1);
                        extras.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 10 selects startSession; the callback binder and the extras go in one
                    // transaction.
                    if (!this.remote.transact(10, data, reply, 0) && ServiceStub.getDefaultImpl() != null) {
                        return ServiceStub.getDefaultImpl().startSession(callback, extras);
                    }
                    reply.readException();
                    if (reply.readInt() == 0) {
                        result = false;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public static CustomTabsService getDefaultImpl() {
            // Returns the fallback shared by all proxies, or null when none has been set.
            return ServiceProxy.defaultImpl;
        }
    }
}
