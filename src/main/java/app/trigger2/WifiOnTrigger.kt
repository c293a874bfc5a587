/*
 * Fires a Wi-Fi radio trigger from isWifiEnabled on the data source's network state repository.
 * The ON type fires while Wi-Fi is enabled, and the flag is read afresh on each call.
 */
package app.trigger2

import app.data.WifiOnOffTrigger
import app.sync.Task
import app.trigger.TriggerSource

class WifiOnTrigger(
    private val wifiOnTriggerType: WifiOnTriggerType,
    private val dataSource: WifiOnOffTrigger,
) : TriggerSource(dataSource) {

    override val triggerType = wifiOnTriggerType.triggerType

    override fun shouldTrigger(task: Task): Boolean {
        // Every type other than ON fires exactly when isWifiEnabled() is false.
        return if (wifiOnTriggerType == WifiOnTriggerType.ON) {
            dataSource.networkStateRepository.isWifiEnabled()
        } else {
            !dataSource.networkStateRepository.isWifiEnabled()
        }
    }
}
