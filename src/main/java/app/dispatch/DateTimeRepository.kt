package app.dispatch

/**
 * The SDK's clock.
 */
open class DateTimeRepository {

    open fun currentTimeMillis(): Long = System.currentTimeMillis()
}
