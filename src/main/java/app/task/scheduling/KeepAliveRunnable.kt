/*
 * Restarts the SDK from a keep-alive job service: when run, it starts SdkManager with the stored
 * API key, and does nothing if no key is stored.
 */
package app.task.scheduling

import com.raltatia.sdk.data.task.KeepAliveJobService
import app.device.SdkApplication
import app.sdk.SdkManager

class KeepAliveRunnable(val service: KeepAliveJobService) : Runnable {
    override fun run() {
        val apiKey = SdkApplication.instance.apiKeyStore().getApiKey()
        if (apiKey != null) {
            SdkManager.start(service.application, apiKey)
        }
    }
}
