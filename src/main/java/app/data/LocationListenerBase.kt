/*
 * Gives location triggers a shared repository and a per-task eligibility check that each subclass
 * defines.
 */
package app.data

import app.sync.Task
import app.trigger2.TriggerDataSource
import db.LocationRepository

abstract class LocationListenerBase(
    val locationRepository: LocationRepository
) : TriggerDataSource() {
    abstract fun isTaskEligible(task: Task): Boolean
}
