/*
 * Saves the consent flag, then starts or stops collection to match it by running the start or stop
 * command inline on the same thread.
 */
package app.command

import app.device.BaseSdkApplication
import app.task.scheduling.Command

data class SetCollectionConsentCommand(val serviceLocator: BaseSdkApplication, val consentGiven: Boolean) : Command {

    override fun run() {
        "Set collection consent to $consentGiven"

        val preferenceFlagRepository = serviceLocator.preferenceFlagRepository()
        preferenceFlagRepository.setEnabled(consentGiven)

        if (consentGiven)
            StartCollectionCommand(serviceLocator).run()
        else
            StopCollectionCommand(serviceLocator).run()
    }
}
