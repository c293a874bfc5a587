package app.common

import android.telephony.TelephonyManager

object StyleResources {

    /** The network operator's name, or "" when the telephony manager has none. */
    @JvmStatic
    fun operatorName(telephonyManager: TelephonyManager): String =
        telephonyManager.networkOperatorName ?: ""
}
