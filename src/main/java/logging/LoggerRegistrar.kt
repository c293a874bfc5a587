package logging

/** Is handed the logger it writes to. */
interface LoggerRegistrar {
    fun setLogger(logger: Logger?)
}
