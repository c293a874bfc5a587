/*
 * Base for trigger sources: subclasses decide per task whether to fire and give a trigger type.
 */
package app.trigger

import app.sync.Task
import app.trigger2.DeviceEvent
import app.trigger2.TriggerDataSource
import app.trigger2.TriggerType

abstract class TriggerSource(val triggerDataSource: TriggerDataSource) {

    abstract fun shouldTrigger(task: Task): Boolean
    abstract val triggerType: TriggerType

    /**
     * By default the trigger type itself is returned as the resulting event.
     */
    open fun getTriggerResult(): DeviceEvent = triggerType
}
