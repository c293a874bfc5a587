/*
 * Reads one subscription's radio state from its TelephonyManager: the network type, operator and
 * roaming values, and cell info, plus whether the device supports NR, mmWave and WCDMA. Each
 * reader handles a null manager and catches SecurityException where a read may throw, returning an
 * empty value, an unknown type or false instead. The nested TelephonyInfo holds the same manager
 * and, on Android S and later, registers a display-info callback. It keeps the latest display info
 * beside the service state, which is read anew each time.
 */
package app.telephony

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.pm.PackageManager
import android.telephony.CellInfo
import android.telephony.ServiceState
import android.telephony.TelephonyCallback
import android.telephony.TelephonyDisplayInfo
import android.telephony.TelephonyManager
import app.config3.BackgroundConfig
import app.config3.CellConfig
import app.device.DeviceSdk
import app.network.EventType
import com.raltatia.sdk.common.measurements.base.ServiceStateParser
import db.ConfigRepository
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
    val packageManager: PackageManager,
    val configProvider: ConfigRepository
) {
    /**
     * Built together with the repository, so constructing one registers the display-info callback
     * straight away on Android S and later.
     */
    val telephonyInfo = TelephonyInfo(telephonyManager, deviceSdk, configProvider)

    val capabilities = Capabilities()

    /**
     * Read from the config repository on each access, so a new config applies without rebuilding
     * this object.
     */
    val cellConfig: CellConfig get() = configProvider.getConfig().measurementConfig.cellConfig

    @Suppress("DEPRECATION")
    fun networkType(): Int = try {
        telephonyManager?.dataNetworkType ?: TelephonyManager.NETWORK_TYPE_UNKNOWN
    } catch (e: SecurityException) {
        (try { telephonyManager?.networkType } catch (e: SecurityException) { null }) ?: TelephonyManager.NETWORK_TYPE_UNKNOWN
    }

    fun networkOperator(): String? = telephonyManager?.networkOperator

    /**
     * A null manager counts as not roaming.
     */
    fun isNetworkRoaming(): Boolean = telephonyManager?.isNetworkRoaming ?: false

    fun simOperator(): String? = telephonyManager?.simOperator

    fun networkCountryIso(): String? = telephonyManager?.networkCountryIso

    fun phoneType(): Int = telephonyManager?.phoneType ?: TelephonyManager.PHONE_TYPE_NONE

    fun networkOperatorName(): String? = telephonyManager?.networkOperatorName

    @SuppressLint("MissingPermission")
    fun getCellInfo(): List<CellInfo> = try {
        // A null manager or a null list gives an empty list, as does a missing permission.
        telephonyInfo.telephonyManager?.allCellInfo.orEmpty()
    } catch (e: SecurityException) {
        emptyList()
    }

    /** What the device's radio supports, from its declared telephony features. */
    inner class Capabilities {
        /**
         * Judged from the SDK level alone: Q or later counts as NR support, with no feature check.
         */
        fun isNrSupported() = telephonyInfo.deviceSdk.isAtLeastQ()
        /**
         * Needs all three: NR support, Android S or later, and the radio-access telephony feature.
         */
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
                    // Runnable::run runs the callback on whichever thread delivers it, so
                    // displayInfo is written from a thread other than the reader's.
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
                // Parses the NR state out of the service state's string form; the result is null
                // when no service state can be read.
                ServiceStateParser.extractValue(it.toString(), ServiceStateParser.NR_STATE_PATTERN)
            }

        /**
         * Groups radio technologies into generations: for example, HSPAP gives THREE_G and IWLAN
         * counts as FOUR_G. Any type not listed, such as NETWORK_TYPE_UNKNOWN, gives null.
         */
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
            /**
             * Volatile because the callback thread writes it. It stays null below Android S,
             * without the permission, or until the first report.
             */
            @Volatile
            var displayInfo: TelephonyDisplayInfo? = null

            val serviceState: ServiceState?
                @SuppressLint("MissingPermission")
                get() = try {
                    // Queried anew on each access and never cached, so two reads can differ.
                    telephonyManager?.serviceState
                } catch (e: SecurityException) {
                    null
                }
        }
    }
}
