package measurements

/** A speed test's download figures as reported: speeds in kilobits per second, times in milliseconds. */
data class DownloadSpeedResult(
    val tts: Long?,
    val speed: Double?,
    val speedTrimmed: Double?,
    val size: Long?,
    val time: Long?,
    val fileSizes: String?,
    val times: String?,
    val cdn: String?,
    val ip: String?,
    val host: String?,
    val threads: Int?,
    val unreliable: Boolean?,
    val events: String?
)
