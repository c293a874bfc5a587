/*
 * Base Binder for the receiving side of these interfaces. The constructor attaches the object
 * under its descriptor, and onTransact checks the descriptor and passes the code and data parcel
 * to dispatchTransaction, which subclasses override.
 */
package location.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class InterfaceStub extends Binder implements IInterface {
    public InterfaceStub(String str) {
        attachInterface(this, str);
    }

    public final IBinder asBinder() {
        return this;
    }

    public final boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        // Codes above FIRST_CALL_TRANSACTION's range go to the system handler first
        if (i > 16777215) {
            if (super.onTransact(i, parcel, parcel2, i2)) {
                return true;
            }
        } else {
            // enforceInterface throws if the caller wrote a different descriptor, so a mismatched
            // proxy never reaches dispatchTransaction.
            parcel.enforceInterface(getInterfaceDescriptor());
        }
        return dispatchTransaction(i, parcel);
    }

    public boolean dispatchTransaction(int i, Parcel parcel) {
        throw new NullPointerException();
    }
}
