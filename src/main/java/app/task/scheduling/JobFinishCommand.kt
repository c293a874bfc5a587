/*
 * Finishes a JobService job through the command processor. The command carries the job's
 * parameters, and on execution hands them to JobServiceCompat.finishJob for the service currently
 * set; with no service set, executing does nothing. The service is read under lock.
 */
package app.task.scheduling

import android.annotation.SuppressLint
import android.app.job.JobParameters
import android.app.job.JobService
import android.os.Build
import android.os.Bundle
import compat.JobServiceCompat
import app.device.BaseSdkApplication

@SuppressLint("NewApi")
class JobFinishCommand(serviceLocator: BaseSdkApplication) : CommandProcessor<JobFinishCommand.JobFinishParameters>(serviceLocator) {

    /**
     * The JobService bound to this command, if any; it gets the job parameters when the command executes.
     */
    var service: JobService? = null
    val lock = Any()

    override fun executeCommand(parameters: JobFinishParameters) {
        synchronized(lock) {
            // A local copy lets the smart cast to non-null work, since service is a mutable
            // property.
            val service = service
            if (service != null) {
                JobServiceCompat.finishJob(service, parameters.params)
            }
        }
    }

    /**
     * transientExtras exist only from O; on older releases an empty Bundle is passed to
     * CommandParameters.
     */
    class JobFinishParameters(val params: JobParameters) : CommandParameters(
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) params.transientExtras else Bundle()
    )
}
