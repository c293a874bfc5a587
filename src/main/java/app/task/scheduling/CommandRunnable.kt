/*
 * Runs a command on an executor thread, preparing a Looper if the thread lacks one, then hands the
 * parameters to the processor.
 */
package app.task.scheduling

import android.os.Looper

class CommandRunnable<T : CommandProcessor.CommandParameters>(val command: Command, val processor: CommandProcessor<T>, val parameters: T) :
    Runnable {

    override fun run() {
        command.javaClass.simpleName
        if (Looper.myLooper() == null) {
            Looper.prepare()
        }

        command.run()
        processor.executeCommand(parameters)
    }
}
