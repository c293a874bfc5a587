/*
 * Fires for a task whenever the app is not visible, reading visibility live from the lifecycle
 * data source on each shouldTrigger call, and reports APP_BACKGROUND as its result.
 */
package app.trigger2

import app.sync.Task
import app.trigger.TriggerSource

class AppBackgroundTrigger(private val dataSource: AppLifecycleDataSource) :
    TriggerSource(dataSource) {

    override fun shouldTrigger(task: Task): Boolean {
        "shouldExecute: will return: ${!dataSource.isAppVisible()}"
        return !dataSource.isAppVisible()
    }

    override val triggerType = TriggerType.APP_BACKGROUND

    override fun getTriggerResult(): TriggerType = triggerType

    companion object {
        val triggerType = TriggerType.APP_BACKGROUND
    }
}
