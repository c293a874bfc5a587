/*
 * Fires according to the visibility repository's hasBeenVisible flag, read on each check, rather
 * than the live visibility that the foreground and background triggers use; reports APP_LIFECYCLE.
 */
package app.trigger2

import app.sync.Task
import app.trigger.TriggerSource

class AppLifecycleTrigger(private val dataSource: AppLifecycleDataSource) :
    TriggerSource(dataSource) {

    override fun shouldTrigger(task: Task): Boolean {
        return dataSource.appVisibilityRepository.run {
            hasBeenVisible
        }
    }

    override val triggerType = TriggerType.APP_LIFECYCLE

    override fun getTriggerResult(): TriggerType = triggerType

    companion object {
        val triggerType = TriggerType.APP_LIFECYCLE
    }
}
