/*
 * Client-side Binder glue for a remote service with one call, which returns an id string for a
 * package name, signature and model. asInterface turns an IBinder into an IOpenId, returning the
 * in-process object when one is registered under the descriptor and otherwise wrapping the binder
 * in IOpenIdProxy, which marshals each call into a Parcel transaction.
 */
package openid.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOpenId extends IInterface {
    String getOpenId(String pkgName, String pkgSign, String model) throws RemoteException;

    abstract class IOpenIdStub extends Binder implements IOpenId {
        public static IOpenId asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // This descriptor must match the interface token written by the proxy and the one the
            // service checks.
            IInterface localInterface = binder.queryLocalInterface("com.heytap.openid.IOpenID");
            if (localInterface != null && (localInterface instanceof IOpenId)) {
                return (IOpenId) localInterface;
            }
            return new IOpenIdProxy(binder);
        }

        public static class IOpenIdProxy implements IOpenId {
            public IBinder remote;

            public IOpenIdProxy(IBinder binder) {
                remote = binder;
            }

            public String getOpenId(String pkgName, String pkgSign, String model) throws RemoteException {
                String result = null;
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.heytap.openid.IOpenID");
                    parcel.writeString(pkgName);
                    parcel.writeString(pkgSign);
                    parcel.writeString(model);
                    // Transaction code 1 must match the service's method numbering, and flags 0
                    // make this a blocking call that waits for the reply.
                    remote.transact(1, parcel, reply, 0);
                    // Rethrows any exception the remote side wrote into the reply before the
                    // result string is read.
                    reply.readException();
                    result = reply.readString();
                } finally {
                    // Both parcels are recycled even when transact or readException throws.
                    reply.recycle();
                    parcel.recycle();
                }
                return result;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
