package com.raltatia.sdk.common.measurements.base

/**
 * Reads NR fields out of a ServiceState's text form.
 */
object ServiceStateParser {

    const val NR_STATE_PATTERN = "(?<=nrState=)(.*?)(?=\\W)"
    const val NR_FREQUENCY_RANGE_PATTERN = "(?<=mNrFrequencyRange=)(.*?)(?=\\W)"

    /** NetworkRegistrationInfo's NR states under the names its toString() prints. */
    enum class NrState(val value: Int) {
        NONE(0),
        RESTRICTED(1),
        NOT_RESTRICTED(2),
        CONNECTED(3)
    }

    /**
     * The first match of [pattern] in [text], as a number or as an NR state name; null when it
     * matches neither.
     */
    @JvmStatic
    fun extractValue(text: String, pattern: String): Int? {
        val match = Regex(pattern).find(text)?.value ?: return null
        return match.toIntOrNull() ?: NrState.values().firstOrNull { it.name == match }?.value
    }
}
