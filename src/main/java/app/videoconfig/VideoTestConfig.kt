package app.videoconfig

import app.exoplayer.StreamType

/** The picked item and the video config's limits, as the player runs them. */
data class VideoTestConfig(
    val weight: Int,
    val platform: String,
    val resource: String,
    val quality: String,
    val testLength: Long,
    val videoInfoRequestTimeout: Long,
    val globalTimeout: Long,
    val initialisationTimeout: Long,
    val bufferingTimeout: Long,
    val seekingTimeout: Long,
    val useFallback: Boolean,
    val parserType: Int,
    val extras: StreamType
)
