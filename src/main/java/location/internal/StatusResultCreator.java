/*
 * Rebuilds a StatusResult from a parcel by scanning values while the parcel position is below p.
 */
package location.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import l4.b_2;

public final class StatusResultCreator implements Parcelable.Creator {
    public StatusResultCreator() {
    }

    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int p = b_2.p(parcel);
        Status status = null;
        while (parcel.dataPosition() < p) {
            int readInt = parcel.readInt();
            // The (char) cast keeps the low 16 bits of the header, and only a header whose low
            // bits equal 1 is read as the Status. Other headers go to b_2.o, and if none matches,
            // the result holds a null status.
            if (((char) readInt) != 1) {
                b_2.o(readInt, parcel);
            } else {
                status = b_2.b(parcel, readInt, Status.CREATOR);
            }
        }
        b_2.f(p, parcel);
        return new StatusResult(status);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i) {
        return new StatusResult[i];
    }
}
