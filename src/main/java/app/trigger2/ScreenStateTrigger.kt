/*
 * Fires a task when the configured ScreenStateTriggerType matches whether the ScreenDataSource
 * reports the screen on; the result type comes from that configured value.
 */
package app.trigger2

import app.data.ScreenDataSource
import app.sync.Task
import app.trigger.TriggerSource

class ScreenStateTrigger(
        private val screenStateTriggerType: ScreenStateTriggerType,
        private val dataSource: ScreenDataSource) :
        TriggerSource(dataSource){
        override val triggerType = screenStateTriggerType.triggerType

        public override fun shouldTrigger(task: Task): Boolean {
                // Only SCREEN_ON checks for the screen being on; every other type inverts the
                // check.
                return if (screenStateTriggerType == ScreenStateTriggerType.SCREEN_ON) {
                        dataSource.isScreenOn()
                } else {
                        !dataSource.isScreenOn()
                }
        }

        public override fun getTriggerResult(): TriggerType {
                return triggerType
        }

}
