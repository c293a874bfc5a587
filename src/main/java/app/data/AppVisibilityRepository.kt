package app.data

/**
 * Whether the host app is visible, and whether it has been visible or invisible since the SDK
 * started. Listeners are told each change; [listeners] is also the lock for iterating them.
 */
class AppVisibilityRepository {

    @Volatile
    var isAppVisible = false

    @Volatile
    var hasBeenVisible = false

    @Volatile
    var hasBeenInvisible = false

    val listeners = mutableListOf<AppVisibilityListener>()

    fun removeListener(listener: AppVisibilityListener) {
        synchronized(listeners) { listeners.remove(listener) }
    }

    interface AppVisibilityListener {
        fun onAppVisible()
        fun onAppInvisible()
    }
}
