/*
 * Always fires: a Wi-Fi scan trigger of any type built on the scan data source returns true for
 * every task.
 */
package app.trigger2

import app.data.WifiScanJobTrigger
import app.sync.Task
import app.trigger.TriggerSource

class WifiScanTrigger(
    wifiScanTriggerType: WifiScanTriggerType,
    dataSource: WifiScanJobTrigger,
) : TriggerSource(dataSource) {

    override val triggerType = wifiScanTriggerType.triggerType

    override fun shouldTrigger(task: Task): Boolean {
        return true
    }

}
