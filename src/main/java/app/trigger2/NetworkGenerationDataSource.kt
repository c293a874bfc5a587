/*
 * Supplies the 5G checks used by the network generation triggers, reading telephony state on
 * demand. It notifies the trigger monitor whenever the network repository reports changed
 * capabilities. Setting a listener subscribes this source to that repository, and clearing it
 * unsubscribes.
 */
package app.trigger2

import android.net.Network
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager
import app.compat.ServiceStateCompat
import app.telephony.TelephonyRepository
import app.monitor.TriggerMonitor
import com.raltatia.sdk.common.measurements.base.ServiceStateParser
import db.NetworkStateRepository

class NetworkGenerationDataSource(
    val telephony: TelephonyRepository,
    private val networkStateRepository: NetworkStateRepository
) :
    TriggerDataSource(),
    NetworkStateRepository.NetworkChangeListener {

    override fun onNetworkCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        notifyListener()
    }

    override var listener: TriggerMonitor.Listener? = null
        set(value) {
            field = value
            if (field == null) {
                networkStateRepository.removeNetworkListener(this)
            } else {
                networkStateRepository.addNetworkListener(this)
            }
        }

    // Checks the service state first, then the display override type.
    fun isFiveGAvailable(): Boolean {
        val telephonyInfo = telephony.telephonyInfo
        val phoneState = telephonyInfo.phoneState
        // The NR state is parsed out of the service state's text form with a pattern; a null
        // service state leaves it null, so this check is skipped.
        val nrState = phoneState.serviceState?.let {
            ServiceStateParser.extractValue(it.toString(), ServiceStateParser.NR_STATE_PATTERN)
        }
        if (nrState == 2) {
            return true
        }
        // From Android R, and only with a telephony manager, the frequency range comes from the
        // compat helper; otherwise it is parsed from the service state text like the NR state.
        val frequencyRange = if (telephonyInfo.deviceSdk.isAtLeastR() && telephonyInfo.telephonyManager != null) {
            ServiceStateCompat.getNrFrequencyRange(phoneState.serviceState)
        } else {
            phoneState.serviceState?.let {
                ServiceStateParser.extractValue(it.toString(), ServiceStateParser.NR_FREQUENCY_RANGE_PATTERN)
            }
        }
        if (frequencyRange == 4) {
            return true
        }
        // Each check returns as soon as it matches, so a later check runs only when all the
        // earlier ones have failed.
        if (phoneState.displayInfo?.overrideNetworkType == 4) {
            return true
        }
        // The last override value counts only when the configured mmWave override mode equals 0; a
        // null display info fails both override checks.
        return telephonyInfo.configProvider.getConfig().nrSettings.mmWaveOverrideMode == 0 &&
                phoneState.displayInfo?.overrideNetworkType == 5
    }

    /**
     * True only when the current network type is NR and the capabilities report mmWave support.
     */
    fun isFiveGMmWaveEnabled(): Boolean {
        return telephony.run {
            networkType() == TelephonyManager.NETWORK_TYPE_NR &&
                    capabilities.isMmWaveSupported()
        }
    }

    override val triggerType = Companion.triggerType

    override val supportedEvents = supportedTypes

    companion object {
        val triggerType = TriggerSource.NETWORK_GENERATION_TRIGGER
        val supportedTypes = listOf(
            TriggerType.FIVE_G_CONNECTED,
            TriggerType.FIVE_G_AVAILABLE,
            TriggerType.FIVE_G_DISCONNECTED,
            TriggerType.FIVE_G_MMWAVE_DISABLED,
            TriggerType.FIVE_G_MMWAVE_ENABLED,
            TriggerType.FIVE_G_STANDALONE_CONNECTED,
            TriggerType.FIVE_G_STANDALONE_DISCONNECTED,
            TriggerType.FOUR_G_CONNECTED,
            TriggerType.FOUR_G_DISCONNECTED,
            TriggerType.THREE_G_CONNECTED,
            TriggerType.THREE_G_DISCONNECTED,
            TriggerType.TWO_G_CONNECTED,
            TriggerType.TWO_G_DISCONNECTED
        )
    }
}
