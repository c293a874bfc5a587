package stacktrace

/**
 * Flattens one input into its telemetry row. Not app.result.Mapper, whose map(A): B builds tasks.
 */
interface Mapper {
    fun toMap(input: Any?): Any?
}
