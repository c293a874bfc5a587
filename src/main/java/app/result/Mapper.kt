package app.result

interface Mapper<A, B> {
    fun map(input: A): B
}
