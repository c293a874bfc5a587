package parcels

import android.os.Parcel

object ParcelReader {

    /** Skips one int-sized field (an int or a boolean written with writeBoolean). */
    @JvmStatic
    fun skipValue(parcel: Parcel) {
        parcel.readInt()
    }
}
