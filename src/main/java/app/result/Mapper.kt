package app.result

/**
 * Maps one form to another. Mappers implement [map] or, for the telemetry maps, [toMap]; each
 * answers through the other.
 */
interface Mapper<A, B> {
    fun map(input: A): B = toMap(input)

    fun toMap(input: A): B = map(input)
}
