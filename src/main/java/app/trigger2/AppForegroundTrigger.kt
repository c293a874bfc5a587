/*
 * Mirror of the background trigger: shouldTrigger returns the lifecycle data source's current
 * visibility, so it holds only while the app is visible, and the trigger reports APP_FOREGROUND.
 */
package app.trigger2

import app.sync.Task
import app.trigger.TriggerSource

class AppForegroundTrigger(private val dataSource: AppLifecycleDataSource) :
    TriggerSource(dataSource) {

    override fun shouldTrigger(task: Task): Boolean {
        val visible = dataSource.isAppVisible()
        "shouldExecute: will return: $visible"
        return this.dataSource.isAppVisible()
    }

    override val triggerType = TriggerType.APP_FOREGROUND

    override fun getTriggerResult(): TriggerType = triggerType

    companion object {
        val triggerType = TriggerType.APP_FOREGROUND
    }
}
