package app.sync

import app.schedule.TaskOutput

/**
 * What an alarm or job carries of a task: its id, name and schedule state.
 */
data class PipelineTaskRecord(val pipelineId: Long, val pipelineTask: String, val schedule: TaskOutput) {

    constructor(task: Task) : this(task.id, task.name, task.output)

    val name: String get() = pipelineTask
}
