package entities

/** A task the scheduler already holds, by id and next run time. */
data class SchedulerRecord(val taskId: Long, val nextRunTime: Long)
