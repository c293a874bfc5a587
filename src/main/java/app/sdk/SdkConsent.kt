package app.sdk

import android.content.Context
import app.device.SdkApplication

/**
 * Whether the user gave the SDK consent to collect data (the stored consent flag).
 */
object SdkConsent {

    fun isConsentGiven(context: Context): Boolean = SdkApplication.getInstance().preferenceFlagRepository().isEnabled()
}
