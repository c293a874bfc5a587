/*
 * Starts the SDK via SdkManager using the locator's application and the given API key, with no
 * consent or device-support check beforehand.
 */
package app.command

import app.device.BaseSdkApplication
import app.sdk.DeviceIdHelper
import app.sdk.SdkManager
import app.task.scheduling.Command

data class InitialiseSdkCommand(val serviceLocator: BaseSdkApplication, val apiKey: String) : Command {

    override fun run() {
        val application = serviceLocator.application
        "DEVICE_ID_TIME: ${DeviceIdHelper.deviceIdTime(application)}"
        SdkManager.start(application, apiKey)
    }
}
