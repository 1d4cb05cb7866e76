/*
 * Receives callback calls that arrive over Android Binder under the descriptor
 * android.support.customtabs.ICustomTabsCallback. A subclass of CallbackStub implements the six
 * callback methods. onTransact checks the interface token, reads each call's arguments from the
 * Parcel in the order the sender wrote them, calls the matching method and writes a no-exception
 * reply. Every Bundle or Uri argument comes after an int flag: nonzero means the object follows,
 * zero means the method gets null. Only requestExtra sends a value back.
 */
package customtabs;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface CustomTabsCallback extends IInterface {

    void notifyReady(Bundle bundle);

    void notifyRelation(int i, Uri uri, boolean z, Bundle bundle);

    void notifyExtra(String name, Bundle extras);

    void notifyNavigation(int i, Bundle bundle);

    void notifyPost(String name, Bundle extras);

    Bundle requestExtra(String str, Bundle bundle);

    public static abstract class CallbackStub extends Binder implements CustomTabsCallback {

        @Override
        public IBinder asBinder() {
            return this;
        }
        @Override // android.os.Binder
        public boolean onTransact(int code,
                    Parcel data,
                    Parcel reply,
                    int flags) throws RemoteException {

            // Binder's descriptor query is answered with the descriptor string alone and reads
            // nothing from data.
            if (code == IBinder.INTERFACE_TRANSACTION) { // report the interface descriptor
                reply.writeString("android.support.customtabs.ICustomTabsCallback");
                return true;
            }
            boolean z = false;
            Bundle bundle = null;

            switch (code) {
                case 2:
                    // enforceInterface throws SecurityException when the incoming token is not
                    // this descriptor, so a call meant for another interface is never dispatched.
                    data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    int navigationEvent = data.readInt();
                    // A zero flag leaves bundle null; the Bundle is read only when the flag says
                    // one follows.
                    if (data.readInt() != 0) {
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    }
                    notifyNavigation(navigationEvent, bundle);
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    String extraName = data.readString();
                    if (data.readInt() != 0) {
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    }
                    notifyExtra(extraName, bundle);
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    if (data.readInt() != 0) {
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    }
                    notifyReady(bundle);
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    String postName = data.readString();
                    if (data.readInt() != 0) {
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    }
                    notifyPost(postName, bundle);
                    reply.writeNoException();
                    return true;
                case 6:
                    data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    int relation = data.readInt();
                    // Reads must follow the writer's order exactly: relation int, Uri flag and
                    // Uri, the boolean as an int where nonzero is true, then the Bundle flag and
                    // Bundle.
                    Uri uri = data.readInt() != 0 ? Uri.CREATOR.createFromParcel(data) : null;
                    if (data.readInt() != 0) {
                        z = true;
                    }
                    notifyRelation(relation, uri, z, data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                case 7:
                    data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    String requestName = data.readString();
                    if (data.readInt() != 0) {
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    }
                    Bundle result = requestExtra(requestName, bundle);
                    // writeNoException must come before the result so that the caller's
                    // readException finds the status first.
                    reply.writeNoException();
                    // The reply carries a presence flag, then the Bundle.
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                default:
                    // Other codes go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public CallbackStub() {
            // attachInterface registers this object under the descriptor, so queryLocalInterface
            // on it returns the object itself and callers in the same process skip parceling.
            attachInterface(this, "android.support.customtabs.ICustomTabsCallback");
        }
    }
}
