/* Stand-in for the device's OpenID service binder, as a remote caller sees it: transaction 1 with
   the interface token and package name, signature and model; it makes an id for them once and keeps
   it, and reports an unknown (empty) package as an exception. */
package device.stub;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class OpenIdService extends Binder {
    public static final String DESCRIPTOR = "com.heytap.openid.IOpenID";
    private final Map<String, String> ids = new HashMap<>();

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        String pkgName = data.readString();
        String pkgSign = data.readString();
        String model = data.readString();
        if (pkgName == null || pkgName.isEmpty()) {
            reply.writeException(new SecurityException("unknown package"));
            return true;
        }
        String key = pkgName + "/" + pkgSign + "/" + model;
        if (!ids.containsKey(key)) {
            ids.put(key, UUID.randomUUID().toString());
        }
        reply.writeNoException();
        reply.writeString(ids.get(key));
        return true;
    }
}
