package app.jobresult

import android.app.Application
import android.content.Context
import app.icmp.JobType

/**
 * Base logic for use cases that are bound to a service
 */
abstract class ServiceUseCase<T>(context: Application) {
    abstract val jobType: JobType

    /**
     * Callbacks are forwarded here. While it is null they are dropped.
     */
    var view: T? = null

    /** The use case that holds this one. */
    var owner: Any? = null

    val context: Context = context

    var bound = false

    interface UseCaseListener {
        fun onBound()
    }

    var listener: UseCaseListener? = null

    abstract val connection: JobResultServiceConnection

    abstract fun createCallback()

    /** The kind of binder to ask the service for. */
    fun binderType(): JobType = jobType

    open fun unbind() {
        // The bound check keeps unbindService from running after onServiceDisconnected or a second
        // unbind().
        if (bound) {
            bound = false
            context.unbindService(connection)
        }
    }
}
