/*
 * Fires location triggers from the data source's eligibility check for the given task.
 * LOCATION_HAS_IMPROVED fires when the task is eligible and LOCATION_EXPIRED when it is not, so
 * for any one task exactly one of the two fires.
 */
package app.trigger2

import app.data.LocationListenerBase
import app.sync.Task
import app.trigger.TriggerSource

class LocationTrigger(
    private val locationTriggerType: LocationTriggerType,
    private val dataSource: LocationListenerBase,
) : TriggerSource(dataSource) {

    override val triggerType = locationTriggerType.triggerType

    override fun shouldTrigger(task: Task): Boolean {
        return when (locationTriggerType) {
            LocationTriggerType.LOCATION_HAS_IMPROVED -> {
                dataSource.isTaskEligible(task)
            }
            LocationTriggerType.LOCATION_EXPIRED -> {
                !dataSource.isTaskEligible(task)
            }
        }
    }
}
