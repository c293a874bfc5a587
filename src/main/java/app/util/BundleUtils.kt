package app.util

import android.os.Bundle

object BundleUtils {
    /** Stores an enum constant under [key] by its name. */
    @JvmStatic
    fun putEnum(bundle: Bundle, key: String, value: Enum<*>) {
        bundle.putString(key, value.name)
    }
}
