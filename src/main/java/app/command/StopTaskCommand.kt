package app.command

import app.device.BaseSdkApplication
import app.device.SdkApplication
import app.task.scheduling.Command

class StopTaskCommand(val serviceLocator: BaseSdkApplication, val taskName: String) : Command {

    override fun run() {
        val activeTaskRepository = SdkApplication.instance.activeTaskRepository()
        // Matches by name in the active task repository. Only the first match is stopped, and no
        // match stops nothing.
        val activeTask = activeTaskRepository.allTasks().find { it.name == taskName }
        if (activeTask != null) {
            val taskScheduler = serviceLocator.taskScheduler()
            "${activeTask.logTag()} Stopping task and its jobs"
            activeTask.stopJobs(true)
            "${activeTask.logTag()} Stop"
            taskScheduler.taskLifecycle.stop(activeTask)
            activeTask.jobListener = null
        } else {
            activeTask.toString()
        }
    }
}
