/*
 * Fires a task when the configured PowerConnectedTriggerType matches whether the PowerDataSource
 * reports power connected; the result type comes from that configured value.
 */
package app.trigger2

import app.data.PowerDataSource
import app.sync.Task
import app.trigger.TriggerSource

class PowerConnectedTrigger(
        private val powerConnectedTriggerType: PowerConnectedTriggerType,
        private val dataSource: PowerDataSource) :
        TriggerSource(dataSource){
        override val triggerType = powerConnectedTriggerType.triggerType

        public override fun shouldTrigger(task: Task): Boolean {
                // Only CONNECTED checks for power; every other type inverts the check.
                return if (powerConnectedTriggerType == PowerConnectedTriggerType.CONNECTED) {
                    dataSource.isPowerConnected()
                } else {
                    !dataSource.isPowerConnected()
                }
        }

        public override fun getTriggerResult(): TriggerType {
                return triggerType
        }

}
