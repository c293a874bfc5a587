package app.telephony

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.telephony.CellInfo
import android.telephony.ServiceState
import android.telephony.TelephonyCallback
import android.telephony.TelephonyDisplayInfo
import android.telephony.TelephonyManager
import app.config3.CellConfig
import app.device.DeviceSdk
import app.network.EventType
import com.raltatia.sdk.common.measurements.base.ServiceStateParser
import db.ConfigRepository

/**
 * The radio state of one subscription's TelephonyManager, as the network generation and cell
 * triggers read it: network type and its generation, NR state, display override and cells.
 */
class TelephonyRepository(
    val telephonyInfo: TelephonyInfo,
    private val packageManager: PackageManager
) {
    val capabilities = Capabilities()

    val cellConfig: CellConfig get() = telephonyInfo.configProvider.getConfig().measurementConfig.cellConfig

    @SuppressLint("MissingPermission")
    fun networkType(): Int = try {
        telephonyInfo.telephonyManager?.dataNetworkType ?: TelephonyManager.NETWORK_TYPE_UNKNOWN
    } catch (e: SecurityException) {
        TelephonyManager.NETWORK_TYPE_UNKNOWN
    }

    @SuppressLint("MissingPermission")
    fun getCellInfo(): List<CellInfo> = try {
        telephonyInfo.telephonyManager?.allCellInfo.orEmpty()
    } catch (e: SecurityException) {
        emptyList()
    }

    /** What the device's radio supports, from its declared telephony features. */
    inner class Capabilities {
        fun isNrSupported() = telephonyInfo.deviceSdk.isAtLeastQ()
        fun isMmWaveSupported() = isNrSupported() && telephonyInfo.deviceSdk.isAtLeastS() &&
            packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_RADIO_ACCESS)
        fun isWcdmaSupported() = packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_GSM)
    }

    class TelephonyInfo(
        val telephonyManager: TelephonyManager?,
        val deviceSdk: DeviceSdk,
        val configProvider: ConfigRepository
    ) {
        val phoneState = PhoneState()

        init {
            if (deviceSdk.isAtLeastS()) {
                try {
                    telephonyManager?.registerTelephonyCallback(Runnable::run, object : TelephonyCallback(), TelephonyCallback.DisplayInfoListener {
                        override fun onDisplayInfoChanged(telephonyDisplayInfo: TelephonyDisplayInfo) {
                            phoneState.displayInfo = telephonyDisplayInfo
                        }
                    })
                } catch (e: SecurityException) {
                    // Without the phone state permission only the service state is read.
                }
            }
        }

        /** The NR state parsed from the service state (ServiceStateParser.NrState values). */
        val restrictionState: Int?
            get() = phoneState.serviceState?.let {
                ServiceStateParser.extractValue(it.toString(), ServiceStateParser.NR_STATE_PATTERN)
            }

        fun getEventType(networkType: Int): EventType? = when (networkType) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM -> EventType.TWO_G
            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP,
            TelephonyManager.NETWORK_TYPE_TD_SCDMA -> EventType.THREE_G
            TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN -> EventType.FOUR_G
            TelephonyManager.NETWORK_TYPE_NR -> EventType.FIVE_G
            else -> null
        }

        /** The latest service state; the display info as a telephony callback last reported it. */
        inner class PhoneState {
            @Volatile
            var displayInfo: TelephonyDisplayInfo? = null

            val serviceState: ServiceState?
                @SuppressLint("MissingPermission")
                get() = try {
                    telephonyManager?.serviceState
                } catch (e: SecurityException) {
                    null
                }
        }
    }
}
