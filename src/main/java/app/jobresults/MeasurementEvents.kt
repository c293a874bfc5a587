/*
 * Both events extend JobResult and answer its id, task id, data endpoint and result time from
 * their own fields rather than storing them again. JobResultBinder sends taskId as a string with
 * each final result, so a video result's task id is its startTime.
 */
package app.jobresults

import job.JobResult

/** What the video job reports: its progress while playing and its result once the playback ends. */
object MeasurementEvents {

    /**
     * Carries only timing: how far playback has got, set against the configured maximum play time.
     */
    data class ProgressEvent(
        val elapsedTime: Long,
        val startTime: Long,
        override val taskName: String,
        override val jobType: String,
        val sessionId: String,
        val serverTime: Long,
        val playbackTime: Long,
        val maxPlayTimeConfig: Long
    ) : JobResult() {
        /**
         * The base's identifiers are getters over this event's fields, with no backing fields of
         * their own: elapsedTime serves as id and startTime as taskId.
         */
        override val id get() = elapsedTime
        override val taskId get() = startTime
        /**
         * sessionId stands as the data endpoint and serverTime as the time of the result.
         */
        override val dataEndpoint get() = sessionId
        override val timeOfResult get() = serverTime
    }

    /**
     * With no mapper for its job type, JobResultBinder turns each of these constructor properties
     * into a JSON key by reflection, so renaming a property renames its key. A NaN or infinite
     * Double, such as a playbackRate of NaN, is sent as JSON null.
     */
    data class ResultEvent(
        val elapsedTime: Long,
        val startTime: Long,
        override val taskName: String,
        override val jobType: String,
        val sessionId: String,
        val serverTime: Long,
        val timeToFirstFrame: Long,
        val bufferingTime: Long,
        val bufferingCount: Long,
        val seekingTime: Long,
        val seekingCount: Long,
        val playingTime: Long,
        val events: String,
        val trafficEvents: String,
        val platform: String,
        val networkInterface: String?,
        val resource: String,
        val videoDuration: Long,
        val isLive: Boolean,
        val requestedQuality: String?,
        val isRemoteUrl: Boolean,
        val host: String,
        val ip: String,
        val bytesReceived: Long,
        val bytesSent: Long,
        val mime: String,
        val height: Int,
        val width: Int,
        val codec: String,
        val bitrate: Long,
        val frameRate: Float,
        val initialBufferTime: Double,
        val playbackRate: Double,
        val totalBufferTime: Double,
        val stallCount: Int,
        val qualityChangeCount: Int,
        val droppedFrameCount: Int,
        val bufferingUpdatesEvents: String,
        val videoTrackCount: Int,
        val timeToStart: Long,
        val screenInfo: String?,
        val exoPlayerVersion: String,
        val isDashAvailable: Boolean,
        val dashVersion: String?,
        val isHlsAvailable: Boolean,
        val hlsVersion: String?
    ) : JobResult() {
        // Same mapping as the progress event, so the two events agree on id and taskId when built
        // from the same elapsedTime and startTime.
        override val id get() = elapsedTime
        override val taskId get() = startTime
        override val dataEndpoint get() = sessionId
        override val timeOfResult get() = serverTime
    }
}
