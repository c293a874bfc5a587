package videotest

import android.os.Parcel
import android.os.Parcelable

/** A video test's config as JSON, as it crosses the video test binder. */
class VideoTestData(val json: String) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(json)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VideoTestData> {
            override fun createFromParcel(source: Parcel) = VideoTestData(source.readString() ?: "")
            override fun newArray(size: Int) = arrayOfNulls<VideoTestData>(size)
        }
    }
}
