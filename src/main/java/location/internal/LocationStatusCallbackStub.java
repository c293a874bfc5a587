/*
 * Receiving side of the status callback: code 1 carries a Status followed by a Location, and both
 * go to c.b_2.A with the object's taskSource.
 */
package location.internal;

import android.location.Location;
import android.os.Parcel;

import com.google.android.gms.common.api.Status;

public abstract class LocationStatusCallbackStub extends InterfaceStub {
    @Override
    public final boolean dispatchTransaction(int i, Parcel parcel) {
        if (i != 1) {
            return false;
        }
        Status status = (Status) ParcelHelper.readParcelable(parcel, Status.CREATOR);
        Location location = (Location) ParcelHelper.readParcelable(parcel, Location.CREATOR);
        ParcelHelper.checkFullyRead(parcel);
        // The cast requires the concrete subclass to be PasswordFieldController; any other
        // subclass throws ClassCastException here.
        c.b_2.A(status, location, ((PasswordFieldController) this).taskSource);
        return true;
    }

    public LocationStatusCallbackStub() {
        super("com.google.android.gms.location.internal.ILocationStatusCallback");
    }
}
