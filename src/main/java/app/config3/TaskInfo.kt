package app.config3

/** A task as the active-task check lists it: where it was found and what triggered it. */
data class TaskInfo(val taskId: Long, val taskName: String, val source: String, val trigger: String) {
    companion object {
        @JvmStatic
        fun withSource(info: TaskInfo, source: String) = info.copy(source = source)
    }
}
