package app.sdk

/**
 * In which app state a task may run: any, only with the app in the foreground, or only in the background.
 */
enum class AppStatusMode(val value: Int) {
    ANY(0), FOREGROUND(1), BACKGROUND(2);

    companion object {
        @JvmStatic
        fun fromValue(value: Int): AppStatusMode = values().firstOrNull { it.value == value } ?: DataUsageLimitsDefaults.DEFAULT_APP_STATUS_MODE
    }
}
