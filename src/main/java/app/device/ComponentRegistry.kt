package app.device

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager

/**
 * The SDK's manifest components that work only while collection is on: collection start enables
 * them and collection stop disables them. [Entry.minSdk] is the lowest API level an entry needs.
 */
class ComponentRegistry(private val context: Context, val entries: List<Entry>) {

    data class Entry(val key: String, val minSdk: Int)

    val lock = Any()

    fun start(key: String) = setState(key, PackageManager.COMPONENT_ENABLED_STATE_ENABLED)

    fun stop(key: String) = setState(key, PackageManager.COMPONENT_ENABLED_STATE_DISABLED)

    private fun setState(key: String, state: Int) {
        context.packageManager.setComponentEnabledSetting(ComponentName(context, key), state, PackageManager.DONT_KILL_APP)
    }
}
