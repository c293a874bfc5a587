package app.connectivity

import connection.SearchController

/** Tells its listeners when the device's connection changes. */
interface ConnectionRepository {
    fun addListener(listener: Listener)
    fun removeListener(listener: Listener)

    interface Listener {
        fun onConnectionChanged(connection: SearchController)
    }
}
