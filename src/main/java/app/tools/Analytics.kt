package app.tools

import android.app.Activity
import android.util.Log

/**
 * The app's analytics. Stand-in for Firebase Analytics, which no registry serves here: each event
 * and screen view goes to the log.
 */
object Analytics {

    private const val TAG = "Analytics"

    @JvmOverloads
    fun trackEvent(category: String, action: String? = null, label: String? = null, value: Int? = null) {
        Log.i(TAG, listOfNotNull(category, action, label, value).joinToString("/"))
    }

    fun reportScreenView(activity: Activity, screenName: String) {
        Log.i(TAG, "screen ${activity.javaClass.simpleName}/$screenName")
    }
}
