package app.util

import android.os.Bundle
import android.util.Log

object BundleUtils {
    /** Stores an enum constant under [key] by its name. */
    @JvmStatic
    fun putEnum(bundle: Bundle, key: String, value: Enum<*>) {
        bundle.putString(key, value.name)
    }

    /** Logs each key and value of the bundle. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun logContents(bundle: Bundle) {
        for (key in bundle.keySet()) {
            Log.d("BundleUtils", "$key = ${bundle.get(key)}")
        }
    }
}
