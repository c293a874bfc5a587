package app.sdk

import android.app.Application
import app.device.SdkApplication

/**
 * The device id ("DEVICE_ID_TIME": creation time and a random part), or "" before one is made.
 */
object DeviceIdHelper {

    fun deviceIdTime(application: Application): String =
        SdkApplication.getInstance().keyValueRepository().getString("DEVICE_ID_TIME", null) ?: ""
}
