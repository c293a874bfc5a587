/*
 * Starts the SDK only when the device supports scheduled tests, the preference flag is enabled and
 * an API key is stored, and it does nothing if any of these checks fails.
 */
package app.command

import app.device.BaseSdkApplication
import app.sdk.DeviceIdHelper
import app.sdk.SdkManager
import app.task.scheduling.Command

class StartSdkIfEnabledCommand(val serviceLocator: BaseSdkApplication) : Command {

    override fun run() {
        if (serviceLocator.deviceSdk().scheduledTestSupported) {
            val apiKeyStore = serviceLocator.apiKeyStore()
            val preferenceFlagStore = serviceLocator.preferenceFlagRepository()
            val sdkEnabledInPrefs = preferenceFlagStore.isEnabled()
            val apiKey = apiKeyStore.getApiKey()
            // A missing key blocks the start even when the flag is enabled.
            if (sdkEnabledInPrefs && apiKey != null) {
                val application = serviceLocator.application
                "DEVICE_ID_TIME: ${DeviceIdHelper.deviceIdTime(application)}"
                SdkManager.start(application, apiKey)
            }
        }
    }
}
