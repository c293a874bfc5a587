package app.task.scheduling

import android.annotation.SuppressLint
import android.os.Bundle
import core.ServiceLocator

@SuppressLint("NewApi")
class JobNoopCommand(serviceLocator: ServiceLocator) : CommandProcessor(serviceLocator) {

    /**
     * Only checks the parameter type. A wrong type throws ClassCastException; otherwise nothing
     * happens.
     */
    override fun execute2(parameters: CommandParameters) {
        parameters as NoopParameters
    }

    class NoopParameters(dataToPersist: Bundle) : CommandParameters(dataToPersist)
}
