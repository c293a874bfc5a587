package app.sdk

import android.app.Application
import app.device.InitialisationTask
import app.device.SdkApplication
import com.raltatia.sdk.data.task.KeepAliveJobService
import com.raltatia.sdk.framework.TNAT_SDK_Helper

/**
 * Starts the SDK with its API key: the key is kept for later starts, the SDK initialises once, then
 * its framework starts with the decrypted secrets and the keep-alive job is scheduled.
 */
object SdkManager {

    fun start(application: Application, apiKey: String) {
        val serviceLocator = SdkApplication.getInstance()
        serviceLocator.application = application
        serviceLocator.apiKeyStore().saveApiKey(apiKey)
        serviceLocator.executor.execute(InitialisationTask(serviceLocator, apiKey) {
            serviceLocator.applicationDelegate().attach()
            val apiSecret = serviceLocator.getSecureInfoRepository().apiSecret
            if (apiSecret != null) {
                TNAT_SDK_Helper.start(application, apiSecret.tutelaApiKey, apiSecret.dataEndpoint)
                KeepAliveJobService.schedule(application)
            }
        })
    }
}
