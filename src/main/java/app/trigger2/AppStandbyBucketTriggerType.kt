package app.trigger2

import android.app.usage.UsageStatsManager

/** The standby bucket a task asks for; [rawBucketValue] is the platform's bucket number. */
enum class AppStandbyBucketTriggerType(val triggerType: TriggerType, val rawBucketValue: Int) {
    ACTIVE(TriggerType.APP_BUCKET_ACTIVE, UsageStatsManager.STANDBY_BUCKET_ACTIVE),
    WORKING_SET(TriggerType.APP_BUCKET_WORKING_SET, UsageStatsManager.STANDBY_BUCKET_WORKING_SET),
    FREQUENT(TriggerType.APP_BUCKET_FREQUENT, UsageStatsManager.STANDBY_BUCKET_FREQUENT),
    RARE(TriggerType.APP_BUCKET_RARE, UsageStatsManager.STANDBY_BUCKET_RARE),
    RESTRICTED(TriggerType.APP_BUCKET_RESTRICTED, UsageStatsManager.STANDBY_BUCKET_RESTRICTED)
}
