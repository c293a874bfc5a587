package app.config3

/**
 * The scheduler part of a config: the shared task settings and one item per pre-configured task.
 */
data class TaskSchedulerConfig(
    val taskConfig: TaskConfig,
    val taskItemConfigs: List<ServerItem>,
    val isEnabled: Boolean
)

typealias ConfigSettings = TaskSchedulerConfig
