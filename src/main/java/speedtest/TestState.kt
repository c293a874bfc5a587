/*
 * Lists the phases a speed test passes through in declaration order and sends each phase through a
 * Parcel by its name.
 */
package speedtest

import android.os.Parcel
import android.os.Parcelable

enum class TestState : Parcelable {
    NOT_STARTED,
    PING_RUNNING,
    DOWNLOAD_PREPARING,
    DOWNLOAD_STARTED,
    DOWNLOAD_RUNNING,
    UPLOAD_PREPARING,
    UPLOAD_STARTED,
    UPLOAD_RUNNING,
    UPLOAD_FINISHED,
    COMPLETED;

    /**
     * Lives on the shared enum constant, so once set it stays set for every reference, and it is
     * not written to the parcel.
     */
    var error: Boolean = false

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TestState> {
            override fun createFromParcel(source: Parcel): TestState {
                return valueOf(source.readString()!!)
            }

            override fun newArray(size: Int): Array<TestState?> {
                return arrayOfNulls(size)
            }
        }
    }
}
