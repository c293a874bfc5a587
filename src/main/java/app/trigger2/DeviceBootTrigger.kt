/*
 * Pairs the device-boot data source with the DEVICE_BOOT trigger type and fires for every task it
 * is asked about.
 */
package app.trigger2

import app.data.DeviceBootJobTrigger
import app.sync.Task
import app.trigger.TriggerSource

class DeviceBootTrigger(
    dataSource: DeviceBootJobTrigger,
) : TriggerSource(dataSource) {

    override val triggerType = TriggerType.DEVICE_BOOT

    override fun shouldTrigger(task: Task): Boolean {
        return true
    }

}
