/*
 * Gates a task on the app's current standby bucket, compared against a threshold fixed by the
 * configured trigger type.
 */
package app.trigger2

import app.sync.Task
import app.trigger.TriggerSource

class AppStandbyBucketTrigger(
    private val dataSource: AppStandbyDataSource,
    private val appStandbyBucketTriggerType: AppStandbyBucketTriggerType
) : TriggerSource(dataSource) {

    override fun shouldTrigger(task: Task): Boolean {
        val bucket = appStandbyBucketTriggerType.rawBucketValue
        val level = dataSource.systemStatus.appStandbyBucket()
        // An unknown bucket always passes; otherwise a threshold of 20 lets levels 10 and 20 pass
        // but not 30.
        return if (level == null) true else level <= bucket
    }

    override fun getTriggerResult(): TriggerType = triggerType

    override val triggerType = appStandbyBucketTriggerType.triggerType
}
