/*
 * Always fires: shouldTrigger returns true for any task, so the only condition is that the check
 * is made.
 */
package app.trigger2

import app.sync.Task
import app.trigger.TriggerSource

class ConnectionChangedTrigger(
    connectionChangedTriggerType: ConnectionChangedTriggerType,
    dataSource: NetworkConnectionTrigger,
) : TriggerSource(dataSource) {

    override val triggerType = connectionChangedTriggerType.triggerType

    override fun shouldTrigger(task: Task): Boolean {
        return true
    }

}
