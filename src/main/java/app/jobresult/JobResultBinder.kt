package app.jobresult

import android.os.RemoteCallbackList
import android.os.RemoteException
import app.task.scheduling.IJobResultCallback
import app.result.BaseResultMapper
import app.sync.Task
import app.sync.TaskState
import app.task.scheduling.IJobResultService
import job.JobListener
import job.JobResult
import org.json.JSONObject

/**
 * The SDK's job-result service, as the command service hands it to a client that binds: the
 * measurement jobs report to it, and it tells each registered callback, a job's progress result
 * by its type and its final result with its task, each in its job type's mapper's JSON form or
 * else as the result's fields in JSON; and it tells them when a task starts and how it ends.
 */
class JobResultBinder(private val mappers: Map<String, BaseResultMapper<*>> = emptyMap()) : IJobResultService.Stub(), JobListener, Task.Listener {

    private val callbacks = RemoteCallbackList<IJobResultCallback>()

    override fun registerCallback(callback: IJobResultCallback?) {
        callback?.let { callbacks.register(it) }
    }

    override fun unregisterCallback(callback: IJobResultCallback?) {
        callback?.let { callbacks.unregister(it) }
    }

    override fun onProgress(jobType: String, result: JobResult) {
        val json = toJson(result)
        broadcast { it.onTypeResult(jobType, json) }
    }

    override fun onJobResult(jobType: String, result: JobResult) {
        val json = toJson(result)
        broadcast { it.onJobResult(result.taskId.toString(), jobType, json) }
    }

    override fun onStateChanged(name: String, task: Task) {
        val taskId = task.id.toString()
        when (task.state) {
            TaskState.STARTED -> broadcast { it.onStart(taskId) }
            TaskState.FINISHED, TaskState.ERROR, TaskState.STOPPED -> broadcast { it.onTaskResult(taskId, name, task.state.name) }
            else -> {}
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun toJson(result: JobResult): String = (mappers[result.jobType] as BaseResultMapper<JobResult>?)?.map(result)?.toString() ?: JSONObject().apply {
        for (field in result.javaClass.declaredFields) {
            field.isAccessible = true
            val value = field.get(result)
            // JSON has no infinite or undefined numbers.
            put(field.name, if (value == null || value is Double && !value.isFinite()) JSONObject.NULL else value)
        }
    }.toString()

    private fun broadcast(call: (IJobResultCallback) -> Unit) {
        synchronized(callbacks) {
            val count = callbacks.beginBroadcast()
            try {
                for (i in 0 until count) {
                    try {
                        call(callbacks.getBroadcastItem(i))
                    } catch (e: RemoteException) {
                        // The client has gone; the list drops it.
                    }
                }
            } finally {
                callbacks.finishBroadcast()
            }
        }
    }
}
