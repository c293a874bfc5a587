package logging

/** Takes log lines (the analytics breadcrumbs among them). */
interface Logger {
    fun log(message: String)
}
