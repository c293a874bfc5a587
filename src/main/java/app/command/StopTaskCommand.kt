package app.command

import app.device.BaseSdkApplication
import app.task.scheduling.Command

class StopTaskCommand(val serviceLocator: BaseSdkApplication, val taskName: String) : Command {

    override fun run() {
        // Matches by name among the scheduler's running tasks. Only the first match is stopped, and
        // no match stops nothing.
        val activeTask = serviceLocator.taskScheduler().runningTasks.find { it.name == taskName }
        if (activeTask != null) {
            val taskScheduler = serviceLocator.taskScheduler()
            "${activeTask.tag()} Stopping task and its jobs"
            activeTask.stop(true)
            "${activeTask.tag()} Stop"
            taskScheduler.taskLifecycle.stop(activeTask)
            activeTask.listener = null
        } else {
            activeTask.toString()
        }
    }
}
