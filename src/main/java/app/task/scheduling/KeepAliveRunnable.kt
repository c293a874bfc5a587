package app.task.scheduling

import com.raltatia.sdk.data.task.KeepAliveJobService
import core.ServiceLocator
import startup.SdkInitializer

class KeepAliveRunnable(val service: KeepAliveJobService) : Runnable {
    override fun run() {
        val apiKey = ServiceLocator.instance.apiKeyRepository().loadApiKey()
        // Without a stored API key the SDK is not initialised on this run.
        if (apiKey != null) {
            SdkInitializer.initialize(service.applicationContext, apiKey)
        }
    }
}
