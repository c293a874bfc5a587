package app.device

import app.sdk.SdkValidator
import pa.CrashCatcher
import pa.CrashCatcherExceptionHandler

/**
 * Task which runs the SDK initialisation steps that depend on having a valid context.
 */
class InitialisationTask(private val owner: SdkApplication, private val apiSecret: String, private val initialisationComplete: () -> Unit) : Runnable {
    /**
     * The completion callback always runs, including when validation fails or setup was already
     * started.
     */
    override fun run() {
        val validatedEnvironment = SdkValidator.isValid(owner.getAppContext())
        "Device id on initialisation: ${owner.getDeviceIdProvider().getDeviceId()}"
        if (validatedEnvironment) {
            // compareAndSet lets only the first run do setup; any later run skips straight to the
            // callback.
            if (owner.initialisationStarted.compareAndSet(false, true)) {
                val application = SdkApplication.getInstance()

                // Crash reporter is initialised first, then the crash catcher is installed
                application.getCrashReporter().initialise(apiSecret)
                val crashCatcher: CrashCatcher = application.getCrashCatcher()
                Thread.setDefaultUncaughtExceptionHandler(CrashCatcherExceptionHandler(crashCatcher))

                // Next ensure the application secrets are set in secure storage
                val secrets = application.getSecretsInitialiser().initialiseSecrets(apiSecret)
                val repository = application.getSecureInfoRepository()
                // Secrets are stored only when both values exist; the key-value store is rewritten
                // only when the encrypted value changed.
                if (secrets.encryptedApiSecrets != null && secrets.apiSecret != null) {
                    if (repository.getEncryptedApiSecrets() != secrets.encryptedApiSecrets) {
                        repository.keyValueRepository.putString("sdk_secret", secrets.encryptedApiSecrets)
                    }
                    repository.apiSecret = secrets.apiSecret
                }

                owner.getSnapshot()

                // and create the session
                owner.getSnapshot().startSession()
                owner.getCrashSettings().setEnabled(false)
            }
        }
        initialisationComplete.invoke()
    }
}
