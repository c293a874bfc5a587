package app.config3

/**
 * Tasks of [groupName] started by one of [triggerNames] wait [delay] ms after the group's last run.
 */
data class GroupDelayConfig(val groupName: String, val triggerNames: List<String>, val delay: Long)
