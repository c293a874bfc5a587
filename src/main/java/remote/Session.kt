package remote

/** A session that is closed when another takes its place. */
interface Session {
    fun close()
}
