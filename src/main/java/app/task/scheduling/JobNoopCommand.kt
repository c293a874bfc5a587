/*
 * A command whose execution does nothing; its parameters only wrap a Bundle handed to
 * CommandParameters, which is all the command carries.
 */
package app.task.scheduling

import android.annotation.SuppressLint
import android.os.Bundle
import app.device.BaseSdkApplication

@SuppressLint("NewApi")
class JobNoopCommand(serviceLocator: BaseSdkApplication) : CommandProcessor<JobNoopCommand.NoopParameters>(serviceLocator) {

    /**
     * Nothing happens once a command has run.
     */
    override fun executeCommand(parametersBundle: NoopParameters) {
    }

    class NoopParameters(dataToPersist: Bundle) : CommandParameters(dataToPersist)
}
