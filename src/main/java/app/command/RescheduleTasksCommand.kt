/*
 * Fires the task scheduler's onTrigger with a source that marks this reschedule command as the
 * cause.
 */
package app.command

import app.device.BaseSdkApplication
import app.task.scheduling.Command
import app.trigger2.TriggerSource

class RescheduleTasksCommand(val serviceLocator: BaseSdkApplication) : Command {

    override fun run() {
        serviceLocator.taskScheduler().onTrigger(TriggerSource.RESCHEDULE_TASK_COMMAND_TRIGGER)
    }
}
