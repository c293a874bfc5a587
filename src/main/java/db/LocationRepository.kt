package db

/**
 * Passed through to tasks and their jobs; its members come with the code that implements it.
 * Collection start and stop start and stop it.
 */
interface LocationRepository {
    fun start()

    fun stop()
}
