/*
 * Pairs the device-shutdown data source with the DEVICE_SHUTDOWN trigger type and fires for every
 * task it is asked about.
 */
package app.trigger2

import app.data.DeviceShutdownJobTrigger
import app.sync.Task
import app.trigger.TriggerSource

class DeviceShutdownTrigger(
    dataSource: DeviceShutdownJobTrigger,
) : TriggerSource(dataSource) {

    override val triggerType = TriggerType.DEVICE_SHUTDOWN

    override fun shouldTrigger(task: Task): Boolean {
        return true
    }

}
