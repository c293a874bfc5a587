package app.data

/**
 * Whether the app is in view, as the SET_APP_VISIBLE command last set it, and the listeners told of
 * each change. The listener list is also the lock its users take.
 */
class AppVisibilityRepository {

    /** Told when the app comes into view or leaves it. */
    interface AppVisibilityListener {
        fun onAppForegrounded()
        fun onAppBackgrounded()
    }

    @Volatile
    var isVisible = false

    @Volatile
    var hasBeenVisible = false

    @Volatile
    var hasBeenInvisible = false

    val listeners: MutableList<AppVisibilityListener> = mutableListOf()

    fun removeListener(listener: AppVisibilityListener) {
        synchronized(listeners) { listeners.remove(listener) }
    }
}
