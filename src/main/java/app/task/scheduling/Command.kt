package app.task.scheduling

/**
 * One SDK command, run by the command processor on the service locator's executor.
 */
interface Command {
    fun run()
}
