/*
 * Parcelable wrapper around one Status that exposes it through getStatus. The status is written as
 * the only value, numbered 1, which is the number StatusResultCreator looks for when it reads the
 * object back.
 */
package location.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import i4.i_2;
import l4.a_2;

public final class StatusResult extends a_2 implements i_2 {
    public static final Parcelable.Creator<StatusResult> CREATOR;
    public final Status status;

    @Override // i4.i_2
    public final Status getStatus() {
        return this.status;
    }

    static {
        CREATOR = new StatusResultCreator();
        new StatusResult(Status.q);
    }

    public StatusResult(Status status) {
        this.status = status;
    }

    public final void writeToParcel(Parcel parcel, int i) {
        int start = c.a_2.M(20293, parcel);
        c.a_2.I(parcel, 1, this.status, i);
        c.a_2.N(start, parcel);
    }
}
