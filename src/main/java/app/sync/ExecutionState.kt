package app.sync

/**
 * What to do with a task now: run it at once (after its group delay, or ignoring it) or leave it.
 */
enum class ExecutionState {
    EXECUTE_IMMEDIATELY,
    EXECUTE_IMMEDIATELY_IGNORE_DELAY,
    DO_NOTHING
}
