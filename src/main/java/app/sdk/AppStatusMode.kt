package app.sdk

/**
 * In which app state a task may use data: [value] is how the config and the stored task name it.
 */
enum class AppStatusMode(val value: Int) {
    ANY(0),
    FOREGROUND(1),
    BACKGROUND(2);

    companion object {
        /** An unknown value reads as [ANY]. */
        fun fromValue(value: Int): AppStatusMode = values().firstOrNull { it.value == value } ?: ANY
    }
}
