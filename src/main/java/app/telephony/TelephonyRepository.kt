package app.telephony

import android.content.ContentResolver
import android.content.pm.PackageManager
import android.telephony.TelephonyManager
import app.config3.BackgroundConfig
import app.device.DeviceSdk
import db.LocationRepository
import db.NetworkStateRepository
import telephony.DeviceStateHelper
import telephony.NetworkDetailsRepository
import telephony.PingMeasurementDao
import telephony.SimStateRepository
import telephony.TelephonyPhoneStateRepository

/**
 * The radio state of one subscription, read from its TelephonyManager. Without a manager, or
 * without the permission a read needs, the values are empty.
 */
class TelephonyRepository(
    val deviceSdk: DeviceSdk,
    val networkDetailsRepository: NetworkDetailsRepository,
    val telephonyManager: TelephonyManager?,
    val locationRepository: LocationRepository?,
    val networkStateRepository: NetworkStateRepository?,
    val telephonyPhoneStateRepository: TelephonyPhoneStateRepository,
    val simStateRepository: SimStateRepository,
    val deviceStateHelper: DeviceStateHelper,
    val pingMeasurementRepository: PingMeasurementDao,
    val subscriptionId: Int,
    val connectionConfig: BackgroundConfig,
    val contentResolver: ContentResolver,
    val packageManager: PackageManager
) {

    @Suppress("DEPRECATION")
    fun networkType(): Int = try {
        telephonyManager?.dataNetworkType ?: TelephonyManager.NETWORK_TYPE_UNKNOWN
    } catch (e: SecurityException) {
        telephonyManager?.networkType ?: TelephonyManager.NETWORK_TYPE_UNKNOWN
    }

    fun networkOperator(): String? = telephonyManager?.networkOperator

    fun isNetworkRoaming(): Boolean = telephonyManager?.isNetworkRoaming ?: false

    fun simOperator(): String? = telephonyManager?.simOperator

    fun networkCountryIso(): String? = telephonyManager?.networkCountryIso

    fun phoneType(): Int = telephonyManager?.phoneType ?: TelephonyManager.PHONE_TYPE_NONE

    fun networkOperatorName(): String? = telephonyManager?.networkOperatorName
}
