/*
 * Passes the raw config JSON string, unparsed, straight to the collection controller's
 * updateConfigJson.
 */
package app.command

import app.device.BaseSdkApplication
import app.task.scheduling.Command

data class UpdateSdkConfigJsonCommand(val serviceLocator: BaseSdkApplication, val configJson: String) : Command {

    override fun run() {
        val collectionController = serviceLocator.collectionController()
        collectionController.updateConfigJson(configJson)
    }
}
