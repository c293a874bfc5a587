/*
 * Decides Wi-Fi triggers from the network state repository: a plain connected or disconnected
 * state, or a connection to a network whose SSID matches the task's regex. Equality and hash code
 * use the trigger type, the derived triggerType, the data source and ssidRegex, so two triggers
 * built from equal arguments compare equal.
 */
package app.trigger2

import app.config3.ConnectionState
import app.data.WifiConnectedTrigger as WifiConnectedDataSource
import app.sync.Task
import app.trigger.TriggerSource
import app.style.StyleResources

class WifiConnectedTrigger(
    private val wifiConnectedTriggerType: WifiConnectedTriggerType,
    private val dataSource: WifiConnectedDataSource,
    private val ssidRegex: StyleResources?,
) : TriggerSource(dataSource) {

    override val triggerType = wifiConnectedTriggerType.triggerType

    override fun shouldTrigger(task: Task): Boolean {
        return when (wifiConnectedTriggerType) {
            WifiConnectedTriggerType.CONNECTED -> {
                dataSource.networkStateRepository.getWifiState() == ConnectionState.CONNECTED
            }
            WifiConnectedTriggerType.CONNECTED_TO_SSID -> {
                // The constructor's ssidRegex only decides whether this branch can fire at all;
                // the pattern that is matched is read from the task.
                if (ssidRegex != null) {
                    val connected = dataSource.networkStateRepository.getWifiState() == ConnectionState.CONNECTED
                    val ssid = dataSource.networkStateRepository.ssid
                    val regex = task.ssidRegex
                    // A null or empty SSID or pattern counts as no match, rather than being
                    // matched as an empty string.
                    val wifiMatch = if (!ssid.isNullOrEmpty() && !regex.isNullOrEmpty()) {
                        // matches requires the whole SSID to fit the pattern: Home.* matches
                        // HomeNet, but Net alone does not match HomeNet.
                        regex.toRegex().matches(ssid)
                    } else {
                        false
                    }
                    "wifiMatch: $wifiMatch"
                    connected && wifiMatch
                } else {
                    false
                }
            }
            WifiConnectedTriggerType.DISCONNECTED -> {
                dataSource.networkStateRepository.getWifiState() == ConnectionState.DISCONNECTED
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // Comparing exact classes means an instance of a subclass never equals a
        // WifiConnectedTrigger.
        if (WifiConnectedTrigger::class.java != other?.javaClass) {
            return false
        }
        val that = other as WifiConnectedTrigger
        if (wifiConnectedTriggerType != that.wifiConnectedTriggerType) {
            return false
        }
        if (dataSource != that.dataSource) {
            return false
        }
        if (triggerType != that.triggerType) {
            return false
        }
        if (ssidRegex != that.ssidRegex) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        var result = wifiConnectedTriggerType.hashCode()
        result = 31 * result + triggerType.hashCode()
        result = 31 * result + dataSource.hashCode()
        result = 31 * result + (ssidRegex?.hashCode() ?: 0)
        return result
    }
}
