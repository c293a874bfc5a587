package db

/** Connection tracking, switched on and off by the config's connection-tracking flag. */
interface ConnectionRepository {
    fun acquire()
    fun release()
}
