/*
 * Outcome of loading a config: the payload on success, or the caught exception on failure.
 */
package app.config3

sealed class ConfigResult {
    data class Success(val config: ConfigPayload) : ConfigResult()

    data class Failure(val error: Exception) : ConfigResult()
}
