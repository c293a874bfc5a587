/*
 * Holds one speed test record, covering measurements, validity flags and device and network
 * details, and passes it through Android Parcels. writeToParcel writes every field in a fixed
 * order, and CREATOR reads them back in that same order, so the two lists must change together.
 * Booleans travel as ints, and nullable strings keep their nulls. The val fields can only be set
 * through the constructor, while the var fields can be changed after creation.
 */
package speedtest

import android.os.Parcel
import android.os.Parcelable

/**
 * Open for subclassing, but parcel writing is final, and CREATOR always rebuilds a plain
 * SpeedTestSnapshot, so a subclass's own type and extra fields are not restored.
 */
open class SpeedTestSnapshot(
    val timestamp: Long = 0L,
    val updatedAt: Long = 0L,
    val networkType: Int = 0,
    var signalStrength: Int = 0,
    var cellId: Int = 0,
    var downloadBytes: Long = 0L,
    var uploadBytes: Long = 0L,
    val packetLoss: Float = 0f,

    // validity flags ...
    var hasUploadResult: Boolean = false,
    var hasDownloadResult: Boolean = false,
    var hasPingResult: Boolean = false,

    var downloadSpeed: Long = 0L,
    var uploadSpeed: Long = 0L,
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var label: String? = null,

    val externalId: String? = null,
    val networkName: String? = null,
    var publicIp: String? = null,
    var wifiIp: String? = null,
    var wifiBssid: String? = null,
    var deviceId: Int = 0,
    val appVersion: String? = null,
    val sdkVersion: Int = 0,
    val androidVersion: Int = 0,
    val deviceModel: String? = null,
    val deviceManufacturer: String? = null,
    var startedAt: Long = 0L,
    var finishedAt: Long = 0L
) : Parcelable {

    /**
     * 0 means the parcel carries no file descriptors.
     */
    final override fun describeContents() = 0

    /**
     * Each write must line up with the read at the same position in createFromParcel; a mismatch
     * shifts every later field.
     */
    final override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeLong(timestamp)
            writeLong(updatedAt)
            writeInt(networkType)
            writeInt(signalStrength)
            writeInt(cellId)
            writeLong(downloadBytes)
            writeLong(uploadBytes)
            writeFloat(packetLoss)
            // Written as 1 or 0 and read back as nonzero, so any nonzero int restores true.
            writeInt(if (hasUploadResult) 1 else 0)
            writeInt(if (hasDownloadResult) 1 else 0)
            writeInt(if (hasPingResult) 1 else 0)
            writeLong(downloadSpeed)
            writeLong(uploadSpeed)
            writeDouble(latitude)
            writeDouble(longitude)
            // writeString accepts null and readString returns it, so unset strings round-trip as
            // null rather than empty.
            writeString(label)
            writeString(externalId)
            writeString(networkName)
            writeString(publicIp)
            writeString(wifiIp)
            writeString(wifiBssid)
            writeInt(deviceId)
            writeString(appVersion)
            writeInt(sdkVersion)
            writeInt(androidVersion)
            writeString(deviceModel)
            writeString(deviceManufacturer)
            writeLong(startedAt)
            writeLong(finishedAt)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SpeedTestSnapshot> {

            // Kotlin evaluates named arguments in the order written at the call site, so these
            // lines must keep the write order even though the names would allow any order.
            override fun createFromParcel(parcel: Parcel): SpeedTestSnapshot {
                return SpeedTestSnapshot(
                    timestamp = parcel.readLong(),
                    updatedAt = parcel.readLong(),
                    networkType = parcel.readInt(),
                    signalStrength = parcel.readInt(),
                    cellId = parcel.readInt(),
                    downloadBytes = parcel.readLong(),
                    uploadBytes = parcel.readLong(),
                    packetLoss = parcel.readFloat(),
                    // Booleans
                    hasUploadResult = (parcel.readInt() != 0),
                    hasDownloadResult = (parcel.readInt() != 0),
                    hasPingResult = (parcel.readInt() != 0),
                    downloadSpeed = parcel.readLong(),
                    uploadSpeed = parcel.readLong(),
                    latitude = parcel.readDouble(),
                    longitude = parcel.readDouble(),
                    label = parcel.readString(),
                    externalId = parcel.readString(),
                    networkName = parcel.readString(),
                    publicIp = parcel.readString(),
                    wifiIp = parcel.readString(),
                    wifiBssid = parcel.readString(),
                    deviceId = parcel.readInt(),
                    appVersion = parcel.readString(),
                    sdkVersion = parcel.readInt(),
                    androidVersion = parcel.readInt(),
                    deviceModel = parcel.readString(),
                    deviceManufacturer = parcel.readString(),
                    startedAt = parcel.readLong(),
                    finishedAt = parcel.readLong()
                )
            }

            // Returns an array of nulls, as the Parcelable.Creator contract expects for typed
            // arrays.
            override fun newArray(size: Int): Array<SpeedTestSnapshot?> {
                return arrayOfNulls(size)
            }
        }
    }
}
