/*
 * Shared task settings: a version and the group delays, which default to an empty list.
 */
package app.config3

data class TaskConfig(
    val version: Int,
    val groupDelays: List<GroupDelayConfig> = emptyList()
)

typealias DefaultSettings = TaskConfig
