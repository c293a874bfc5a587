package app.result

/**
 * Converts an item to its stored or transported form and back.
 */
interface Converter<A, B> {
    fun serialise(item: A): B

    fun deserialise(item: B): A

    fun deserialize(item: B): A = deserialise(item)
}
