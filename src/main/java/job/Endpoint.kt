package job

import app.config3.MeasurementConfig
import app.sync.Task
import app.telemetry.JobIdFactory

/**
 * One job of a task. The task's scheduler hands it the task and its config, then starts it;
 * the job calls [finishJob] when it is done.
 */
abstract class Endpoint(val jobIdFactory: JobIdFactory) {

    abstract val jobType: String

    var task: Task? = null

    var config: MeasurementConfig? = null

    /** Gets the job's results. */
    var jobListener: JobListener? = null

    @Volatile
    var isRunning = false

    val name: String get() = jobType

    private var runStartTime = 0L

    /** The job's id: the time its run started. */
    fun jobId(): Long = runStartTime

    fun start(taskId: Long, taskName: String, dataEndpoint: String, isScheduled: Boolean) {
        runJob(taskId, taskName, dataEndpoint, isScheduled)
    }

    open fun runJob(taskId: Long, taskName: String, dataEndpoint: String, dataSendingEnabled: Boolean) {
        isRunning = true
        runStartTime = System.currentTimeMillis()
    }

    open fun finishJob(taskName: String, taskId: Long) {
        isRunning = false
        task?.onJobFinished(this)
    }
}
