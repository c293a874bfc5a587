/*
 * Receiving side of FusedLocationProviderCallback, which decodes incoming transactions and calls
 * the abstract callbacks.
 */
package location.internal;

import android.os.Parcel;

public abstract class FusedLocationProviderCallbackStub extends InterfaceStub implements FusedLocationProviderCallback {
    @Override
    public final boolean dispatchTransaction(int i, Parcel parcel) {
        // Code 1 carries a StatusResult that must use up the parcel before onLocationResult runs.
        // Code 2 has no payload and calls onComplete. Any other code returns false, so the
        // transaction counts as unhandled.
        if (i == 1) {
            StatusResult statusResult = (StatusResult) ParcelHelper.readParcelable(parcel, StatusResult.CREATOR);
            ParcelHelper.checkFullyRead(parcel);
            onLocationResult(statusResult);
        } else if (i != 2) {
            return false;
        } else {
            onComplete();
        }
        return true;
    }

    public FusedLocationProviderCallbackStub() {
        super("com.google.android.gms.location.internal.IFusedLocationProviderCallback");
    }
}
