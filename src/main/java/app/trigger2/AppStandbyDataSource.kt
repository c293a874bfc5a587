/*
 * Declares the standby bucket events the trigger system may handle and exposes system status to
 * AppStandbyBucketTrigger; unlike the lifecycle source, it overrides no listener here.
 */
package app.trigger2

import app.telemetry.SystemStatus

class AppStandbyDataSource(val systemStatus: SystemStatus): TriggerDataSource() {
    override val triggerType = Companion.triggerType

    override val supportedEvents = supportedTypes

    companion object {
        val triggerType = TriggerSource.APP_BUCKET_TRIGGER
        val supportedTypes = listOf(
            TriggerType.APP_BUCKET_ACTIVE,
            TriggerType.APP_BUCKET_FREQUENT,
            TriggerType.APP_BUCKET_RARE,
            TriggerType.APP_BUCKET_RESTRICTED,
            TriggerType.APP_BUCKET_WORKING_SET
        )
    }
}
