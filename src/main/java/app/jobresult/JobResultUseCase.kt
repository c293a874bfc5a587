/*
 * Binds to the job result service and relays what the service reports to the use case's current
 * view. When the service connects, the connection registers whatever `callback` holds at that
 * moment, so `createCallback` has to run first for anything to be registered. The callback stub
 * forwards each of its six events to the view. An event is dropped when the use case is gone or no
 * view is attached. `unbind` unregisters and clears the callback and service, then leaves the base
 * class to unbind the connection only if it is still bound.
 */
package app.jobresult

import android.app.Application
import app.task.scheduling.IJobResultCallback
import app.task.scheduling.IJobResultService
import java.lang.ref.WeakReference
import app.icmp.JobType

/**
 * Holds the connection to the job result service and forwards the
 * callbacks it receives to the attached [JobResultListener]
 */
class JobResultUseCase(
    context: Application
) : ServiceUseCase<JobResultListener>(context) {

    /**
     * Returned by the base class's `binderType`.
     */
    override val jobType: JobType
        get() = JobType.JOB_RESULT

    override val connection: JobResultServiceConnection = JobResultServiceConnection(this)

    var service: IJobResultService? = null
    var callback: JobResultCallback? = null

    class JobResultCallback(
        useCase: ServiceUseCase<JobResultListener>
    ) : IJobResultCallback.Stub() {

        /**
         * A weak reference lets the use case be collected while the service still holds this stub;
         * after that, `get` returns null and every event is ignored.
         */
        val useCaseRef = WeakReference(useCase)

        override fun onTaskResult(taskId: String, jobId: String, result: String) {
            useCaseRef.get()?.view?.onTaskResult(taskId, jobId, result)
        }

        override fun onJobResult(taskId: String, jobId: String, result: String) {
            useCaseRef.get()?.view?.onJobResult(taskId, jobId, result)
        }

        override fun onUpdate(type: String) {
            useCaseRef.get()?.view?.onUpdate(type)
        }

        override fun onJobError(taskId: String, jobId: String, error: String) {
            useCaseRef.get()?.view?.onJobError(taskId, jobId, error)
        }

        override fun onStart(type: String) {
            useCaseRef.get()?.view?.onStart(type)
        }

        override fun onTypeResult(type: String, result: String) {
            useCaseRef.get()?.view?.onTypeResult(type, result)
        }
    }

    override fun createCallback() {
        callback = JobResultCallback(this)
    }

    /**
     * Unregisters while `service` and `callback` are still set, and only then clears them and
     * unbinds.
     */
    override fun unbind() {
        service?.unregisterCallback(callback)
        service = null
        callback = null
        super.unbind()
    }
}
