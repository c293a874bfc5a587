package app.config3

/**
 * The pre-configured tasks every config keeps; a served item with the same id replaces one.
 */
object DefaultServers {
    val items: List<ServerItem> = emptyList()
}
