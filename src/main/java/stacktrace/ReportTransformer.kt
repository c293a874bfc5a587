package stacktrace

/** Shortens a stack trace that is too long to report. */
interface ReportTransformer {
    fun trimStackTrace(stackTrace: Array<StackTraceElement>): Array<StackTraceElement>
}
