package usecase

import app.jobresult.JobResultListener
import app.jobresult.JobResultUseCase

/**
 * Binds the SDK's task service through [serviceUseCase] and relays what the job-result service
 * reports of a task and its jobs to [listener].
 */
class SdkTaskUseCase(val serviceUseCase: JobResultUseCase) : JobResultListener {

    var listener: Listener? = null

    interface Listener {
        fun onStart(taskId: String)
        fun onServiceStopped()
        fun onJobResult(taskId: String, jobId: String, resultJson: String?)
        fun onJobFinished(taskId: String, jobId: String)
        fun onJobFailed(taskId: String, jobId: String, error: String)
        fun onTaskFinished(taskId: String)
        fun onTaskFailed(taskId: String)
    }

    override fun onStart(type: String) {
        listener?.onStart(type)
    }

    /** A job's final result ends the job. */
    override fun onJobResult(taskId: String, jobId: String, result: String) {
        listener?.onJobResult(taskId, jobId, result)
        listener?.onJobFinished(taskId, jobId)
    }

    override fun onJobError(taskId: String, jobId: String, error: String) {
        listener?.onJobFailed(taskId, jobId, error)
    }

    /** The task has ended in the state [result]: FINISHED, or stopped or failed. */
    override fun onTaskResult(taskId: String, jobId: String, result: String) {
        if (result == "FINISHED") listener?.onTaskFinished(taskId) else listener?.onTaskFailed(taskId)
    }

    override fun onUpdate(type: String) {
    }

    override fun onTypeResult(type: String, result: String) {
    }
}
