package intents

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.task.scheduling.CommandType
import app.util.BundleUtils
import com.raltatia.sdk.data.task.TaskSdkService

object ArgsValidator {

    /**
     * The intent that binds the task service to run the configured task [taskName] by hand, under
     * its own name, [scheduledInMs] from now ([jobName] names the job of a task the config lacks).
     * Its data names the task and the time, so that each bind reaches the service's onBind.
     */
    fun buildIntent(context: Context, taskId: Long, taskName: String, scheduledInMs: Long, jobName: String): Intent {
        val bundle = Bundle()
        BundleUtils.putEnum(bundle, "EXECUTION_TYPE", CommandType.SCHEDULE_TASK)
        bundle.putLong("SCHEDULE_TASK_ID", taskId)
        bundle.putString("SCHEDULE_TASK_TYPE", taskName)
        bundle.putString("SCHEDULE_JOB_NAME", jobName)
        bundle.putString("TASK_NAME_OVERRIDE", taskName)
        val requestedAt = System.currentTimeMillis() + scheduledInMs
        return TaskSdkService.createIntent(context, bundle).setData(Uri.parse("task://$taskName/$taskId?at=$requestedAt"))
    }
}
