package app.sdk

import android.app.ActivityManager
import android.app.Application
import android.content.Context

/**
 * Whether the SDK may initialise here: in the app's main process, and only if this is the installed
 * app that runs the SDK on the device ([SdkGate]).
 */
object SdkValidator {

    fun isValid(application: Application): Boolean {
        val gate = SdkGate(application, application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
        return gate.currentProcessName() == application.packageName && gate.shouldRunSdk()
    }
}
